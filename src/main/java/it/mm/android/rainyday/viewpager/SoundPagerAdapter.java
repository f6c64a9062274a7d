/*
 * Builds one page per sound image for the pager, showing the image, a counter, the title and a
 * heart icon whose state comes from FavoritesStore. Tapping the heart either opens the premium
 * reward proposal or toggles the favorite in the store and swaps the icon, logging to analytics
 * when a favorite is added. The page count comes from images, and titles and sound numbers are
 * read at the same position, so both arrays have to line up with it.
 */
package it.mm.android.rainyday.viewpager;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import it.mm.android.rainyday.MainActivity;
import it.mm.android.rainyday.R;
import it.mm.android.rainyday.RainApplication;
import it.mm.android.rainyday.billing.PremiumManager;
import it.mm.android.rainyday.g.FavoritesStore;

public class SoundPagerAdapter extends PagerAdapter
{
	private final MainActivity activity;
	private final int[] images;
	private final String[] titles;
	private final FavoritesStore favorites;
	/**
	 * Holds the last toast shown, so the next tap cancels it before showing a new one and toasts
	 * do not queue up.
	 */
	private Toast toast;

	public SoundPagerAdapter(MainActivity activity, int[] images, String[] titles, FavoritesStore favorites)
	{
		this.activity = activity;
		this.images = images;
		this.titles = titles;
		this.favorites = favorites;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View) object);
	}

	@Override
	public int getCount()
	{
		// Only images sets the count, so titles must have at least as many entries.
		return this.images.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		LayoutInflater inflater = (LayoutInflater) container.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent; the addView call at the end attaches it.
		final View pageView = inflater.inflate(R.layout.img_view_pager, null);

		if (RainApplication.preferences.isNightMode())
		{
			pageView.findViewById(R.id.bgTitleSound).setBackgroundResource(R.color.nm_titleBackground);
		}

		ImageView imageView = pageView.findViewById(R.id.ivImageSound);
		// The counter set next is one-based, so position 0 with 12 titles shows "1/12".
		imageView.setImageResource(this.images[position]);
		((TextView) pageView.findViewById(R.id.tvNumberSound)).setText((position + 1) + "/" + this.titles.length);

		TextView textView = pageView.findViewById(R.id.tvTitleSound);
		textView.setText(this.titles[position]);

		ImageView favoriteImage = pageView.findViewById(R.id.ivFavoriteSound);
		// The page position serves as the sound number, so a stored favorite matches the index
		// into titles and images.
		if (favorites.isFavorite(position) != 0)
		{
			favoriteImage.setImageResource(R.drawable.ic_material_favorite_on);
		} else
		{
			favoriteImage.setImageResource(R.drawable.ic_material_favorite);
		}

		favoriteImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				//non premium users are sent to the premium screen instead
				PremiumManager pm = MainActivity.premiumChecker;
				// The premium screen appears only when a premium checker exists, the user is not
				// premium, no favorites reward is active and the app was not installed from the
				// Amazon store. In every other case the tap toggles the favorite.
				if (pm != null && !pm.isPremium() && !RainApplication.preferences.isFavoritesRewardActive() && !RainApplication.purchases.isAmazonStore())
				{
					MainActivity.showRewardProposal(activity, activity.getText(R.string.label_premium).toString(), 2, null);
				} else
				{
					// The state is read again at tap time rather than taken from when the page was
					// built, so the toggle follows what is currently stored.
					if (favorites.isFavorite(position) != 0)
					{
						//remove favorite
						favorites.removeFavorite(position);

						((ImageView) view).setImageResource(R.drawable.ic_material_favorite);
						if (toast != null)
						{
							toast.cancel();
						}
						toast = Toast.makeText(pageView.getContext(), R.string.toast_remove_favorite, Toast.LENGTH_SHORT);
						toast.show();
					} else
					{
						//add favorite
						RainApplication.analytics.logEvent("save_favorite_sound", String.valueOf(position));
						favorites.addFavorite(position);

						((ImageView) view).setImageResource(R.drawable.ic_material_favorite_on);
						if (toast != null)
						{
							toast.cancel();
						}
						toast = Toast.makeText(pageView.getContext(), R.string.toast_add_favorite, Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			}
		});

		// The same view object is returned and compared by identity in isViewFromObject.
		container.addView(pageView, 0);
		return pageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public Parcelable saveState()
	{
		// Returning null means the pager keeps no adapter state across saves, and each page's icon
		// is rebuilt from the store.
		return null;
	}
}
