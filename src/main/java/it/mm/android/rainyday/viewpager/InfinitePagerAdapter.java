/*
 * Wraps another PagerAdapter so that a ViewPager sees a long run of virtual pages repeating the
 * wrapped ones. Page creation and removal reduce the virtual position modulo the wrapped count
 * before delegating. The other calls pass straight through, and getPageWidth and setPrimaryItem
 * receive the virtual position unchanged. InfiniteViewPager reads getRealCount to map its current
 * item back.
 */
package it.mm.android.rainyday.viewpager;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import it.mm.android.rainyday.SoundLimits;

public class InfinitePagerAdapter extends PagerAdapter
{
	private final PagerAdapter wrapped;

	public InfinitePagerAdapter(PagerAdapter wrapped)
	{
		this.wrapped = wrapped;
	}

	@Override public void destroyItem(ViewGroup container, int position, Object object)
	{
		// With 10 wrapped pages, virtual position 503 becomes 3.
		position = position % getRealCount();
		wrapped.destroyItem(container, position, object);
	}

	@Override public void finishUpdate(ViewGroup container)
	{
		wrapped.finishUpdate(container);
	}

	@Override
	public int getCount()
	{
		if (getRealCount() == 0)
		{
			return 0;
		}
		// An empty wrapped adapter reports 0, so no virtual pages exist. Otherwise the count is
		// the fixed SoundLimits value, whatever the real count is.
		return SoundLimits.virtualPageCount;
	}

	@Override public int getItemPosition(Object object)
	{
		return wrapped.getItemPosition(object);
	}

	@Override public float getPageWidth(int position)
	{
		return wrapped.getPageWidth(position);
	}

	@Override public Object instantiateItem(ViewGroup container, int position)
	{
		position = position % getRealCount();
		return wrapped.instantiateItem(container, position);
	}

	@Override public boolean isViewFromObject(View view, Object object)
	{
		return wrapped.isViewFromObject(view, object);
	}

	@Override public void restoreState(Parcelable parcelable, ClassLoader classLoader)
	{
		wrapped.restoreState(parcelable, classLoader);
	}

	@Override public Parcelable saveState()
	{
		return wrapped.saveState();
	}

	@Override public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		wrapped.setPrimaryItem(container, position, object);
	}

	@Override public void startUpdate(ViewGroup container)
	{
		wrapped.startUpdate(container);
	}

	public int getRealCount()
	{
		// Number of real pages, used as the modulus in destroyItem and instantiateItem.
		return wrapped.getCount();
	}
}
