/*
 * Creates a one-table SQLite database file that holds favorite sound numbers, one per row, each
 * with an autoincrement key. The framework runs onCreate the first time the file is opened, and at
 * version 1 onUpgrade does nothing.
 */
package it.mm.android.rainyday.g;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavoritesDbHelper extends SQLiteOpenHelper
{
	/**
	 * id_sound has no unique constraint, so the same sound number can be stored in more than one
	 * row.
	 */
	private static final String SQL_CREATE =
			"CREATE TABLE favorite_sounds (_id INTEGER PRIMARY KEY " + "AUTOINCREMENT, id_sound INTEGER NOT NULL); ";

	public FavoritesDbHelper(Context context)
	{
		super(context, "favorite.db", null, 1);

	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase)
	{
		sqLiteDatabase.execSQL(SQL_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
	{
		// no upgrade needed (version 1)
	}
}
