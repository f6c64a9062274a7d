package it.mm.android.rainyday.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class InfiniteViewPager extends ViewPager
{

	public InfiniteViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Virtual start offset: with 10 real items the pager begins at 500, letting the user swipe
	 * backward 500 pages before reaching 0.
	 */
	private int getOffsetAmount()
	{
		if (getAdapter().getCount() == 0)
		{
			return 0;
		}
		if (getAdapter() instanceof InfinitePagerAdapter)
		{
			InfinitePagerAdapter infAdapter = (InfinitePagerAdapter) getAdapter();
			return infAdapter.getRealCount() * 50;

		} else
		{
			return 0;
		}
	}

	@Override public void setCurrentItem(int item, boolean smoothScroll)
	{
		if (getAdapter().getCount() == 0)
		{
			super.setCurrentItem(item, smoothScroll);
		} else
		{
			// Example: 10 real items, item 3 → 50*10 + (3 % 10); a virtual item, such as ViewPager's own
			// paging passes, wraps to its real position the same way.
			item = getOffsetAmount() + (item % ((InfinitePagerAdapter) getAdapter()).getRealCount());
			super.setCurrentItem(item, smoothScroll);
		}
	}

	@Override public void setCurrentItem(int item)
	{
		setCurrentItem(item, false);
	}

	// Maps the virtual position back to the position in the wrapped adapter
	@Override public int getCurrentItem()
	{
		if (getAdapter().getCount() == 0)
		{
			return super.getCurrentItem();
		}
		int position = super.getCurrentItem();
		if (getAdapter() instanceof InfinitePagerAdapter)
		{
			// Virtual position 503 with 10 real items reports 3.
			position = position % (((InfinitePagerAdapter) getAdapter()).getRealCount());
			return position;
		} else
		{
			return super.getCurrentItem();
		}
	}

	// Positions the pager on the first item after the adapter changes
	@Override
	public void setAdapter(PagerAdapter adapter)
	{
		super.setAdapter(adapter);
		// Jumps to the offset position so swiping works in both directions from the start.
		setCurrentItem(0);

	}
}
