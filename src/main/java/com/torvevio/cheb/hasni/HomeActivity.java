package com.torvevio.cheb.hasni;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The launcher: lists the nine screens and the store link
 * and opens the chosen one through <code>ActivityLauncher</code>. */
public class HomeActivity extends ListActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.home_titles)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		String[] entries = getResources().getStringArray(R.array.home_entries);
		ActivityLauncher.launchByName(this, entries[position], entries[position]);
	}
}
