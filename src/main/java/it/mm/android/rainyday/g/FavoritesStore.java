/*
 * Keeps favorite sound numbers in the database from FavoritesDbHelper and turns them into titles
 * from a string-array resource. open must run before any other call, because it sets the database
 * field that every query and write uses; close releases the helper. Most methods catch database
 * failures, show a long toast, and then return whatever they had built so far or their default
 * value.
 */
package it.mm.android.rainyday.g;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import it.mm.android.rainyday.R;

import java.util.ArrayList;
import java.util.List;

public class FavoritesStore
{
	private final String[] titles;
	private final Context appContext;
	private SQLiteDatabase database;
	private FavoritesDbHelper dbHelper;

	public FavoritesStore(Context context)
	{
		appContext = context;
		// The titles are indexed by sound number, so every stored id must be a valid index into
		// this array.
		titles = context.getResources().getStringArray(R.array.rain_title_array);
	}

	private Cursor queryFavoriteIds()
	{
		// Ascending order makes the first row the smallest stored sound number.
		return database.rawQuery("SELECT id_sound FROM favorite_sounds ORDER BY id_sound ASC", new String[0]);
	}

	public void close()
	{
		dbHelper.close();
	}

	public int deleteAll()
	{
		int deleted = database.delete("favorite_sounds", null, null);
		// Clearing the sequence row makes the next inserted _id start again from 1.
		database.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'favorite_sounds'");
		// Returns the number of rows that delete removed, which is 0 when the table was already
		// empty.
		return deleted;
	}

	public void removeFavorite(int soundNumber)
	{
		try
		{
			// Removes every row with that number, duplicates included.
			database.delete("favorite_sounds", "id_sound= ?", new String[] {String.valueOf(soundNumber)});
		} catch (Exception e)
		{
			Toast.makeText(appContext, R.string.error_access_db, Toast.LENGTH_LONG).show();
		}
	}

	public void addFavorite(int soundNumber)
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put("id_sound", soundNumber);
			// Nothing checks for an existing entry, so adding a number that is already stored
			// creates a second row.
			database.insertOrThrow("favorite_sounds", null, values);
		} catch (SQLException e)
		{
			Toast.makeText(appContext, R.string.error_access_db, Toast.LENGTH_LONG).show();
		}
	}

	public void open()
	{
		try
		{
			dbHelper = new FavoritesDbHelper(appContext);
			database = dbHelper.getWritableDatabase();
		} catch (Exception e)
		{
			Toast.makeText(appContext, R.string.error_access_db, Toast.LENGTH_LONG).show();
		}
	}

	public List<String> getFavoriteTitles()
	{
		List<String> favoriteTitles = new ArrayList<>();

		try
		{
			Cursor cursor = queryFavoriteIds();
			while (cursor.moveToNext())
			{
				int soundNumber = cursor.getInt(cursor.getColumnIndex("id_sound"));
				// An id outside the titles array throws, which lands in the catch, and the method
				// then returns the titles read so far.
				favoriteTitles.add(titles[soundNumber]);
			}
			cursor.close();
		} catch (Exception e)
		{
			Toast.makeText(appContext, R.string.error_access_db, Toast.LENGTH_LONG).show();
		}

		return favoriteTitles;
	}

	public int getFirstFavoriteId()
	{
		// The method returns -1 when the table is empty or the query fails.
		int firstFavorite = -1;

		try
		{
			Cursor cursor = queryFavoriteIds();
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					firstFavorite = cursor.getInt(cursor.getColumnIndex("id_sound"));
				}
				cursor.close();
			}
		} catch (Exception e)
		{
			Toast.makeText(appContext, R.string.error_access_db, Toast.LENGTH_LONG).show();
		}

		return firstFavorite;
	}

	public List<Integer> getFavoriteIds()
	{
		List<Integer> favoriteIds = new ArrayList<>();

		try
		{
			Cursor cursor = queryFavoriteIds();
			while (cursor.moveToNext())
			{
				favoriteIds.add(cursor.getInt(cursor.getColumnIndex("id_sound")));
			}
			cursor.close();
		} catch (Exception e)
		{
			Toast.makeText(appContext, R.string.error_access_db, Toast.LENGTH_LONG).show();
		}

		return favoriteIds;
	}

	/**
	 * Returns the number of matching rows rather than a boolean. Callers treat any non-zero count
	 * as favorite, and duplicate rows can make the count larger than 1.
	 */
	public int isFavorite(int soundNumber)
	{
		int count = 0;

		try
		{
			String query = "SELECT * FROM favorite_sounds WHERE id_sound = ?";
			Cursor cursor = database.rawQuery(query, new String[] {String.valueOf(soundNumber)});
			count = cursor.getCount();

			cursor.close();
		} catch (Exception e)
		{
			Toast.makeText(appContext, R.string.error_access_db, Toast.LENGTH_LONG).show();
		}

		return count;
	}
}
