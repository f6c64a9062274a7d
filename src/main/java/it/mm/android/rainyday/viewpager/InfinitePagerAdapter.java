package it.mm.android.rainyday.viewpager;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import it.mm.android.rainyday.SoundLimits;

/**
 * Exposes a large virtual page count and folds each position back into the wrapped adapter with a
 * modulo, so the pager appears endless.
 */
public class InfinitePagerAdapter extends d.t.a.a
{
	private final d.t.a.a wrapped;

	public InfinitePagerAdapter(d.t.a.a wrapped)
	{
		this.wrapped = wrapped;
	}

	@Override public void a(ViewGroup container, int position, Object object)
	{
		// Folds the virtual position, e.g. 503 with 10 real pages becomes 3.
		position = position % getRealCount();
		wrapped.a(container, position, object);
	}

	@Override public void c(ViewGroup container)
	{
		wrapped.c(container);
	}

	@Override
	public int d()
	{
		// An empty wrapped adapter reports 0 pages so the modulo below never divides by zero.
		if (getRealCount() == 0)
		{
			return 0;
		}
		// The virtual count must stay above 50 times the real count, or the start offset from the
		// pager falls past the last page.
		return SoundLimits.maxVolume;
	}

	@Override public int e(Object object)
	{
		return wrapped.e(object);
	}

	@Override public float f(int position)
	{
		return wrapped.f(position);
	}

	@Override public Object g(ViewGroup container, int position)
	{
		position = position % getRealCount();
		return wrapped.g(container, position);
	}

	@Override public boolean h(View view, Object object)
	{
		return wrapped.h(view, object);
	}

	@Override public void i(Parcelable parcelable, ClassLoader classLoader)
	{
		wrapped.i(parcelable, classLoader);
	}

	@Override public Parcelable j()
	{
		return wrapped.j();
	}

	@Override public void l(ViewGroup container, int position, Object object)
	{
		wrapped.l(container, position, object);
	}

	@Override public void o(ViewGroup container)
	{
		wrapped.o(container);
	}

	public int getRealCount()
	{
		return wrapped.d();
	}
}
