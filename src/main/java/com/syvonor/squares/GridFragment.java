/*
 * Shows a grid of all levels over the game screen and lets the player jump to any level not marked
 * CLOSED. newInstance stores the current level number in the fragment arguments. onCreateView
 * reads that number back, loads the per-level states from Settings and binds them through
 * LevelAdapter, which paints closed levels as a circle and the current level in the highlight
 * colour. Tapping an open or solved cell starts that level in MainActivity and pops this fragment
 * off the back stack. The back, rate and share controls are routed through onClick.
 */
package com.syvonor.squares;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.syvonor.squares.Settings.Level;
import com.syvonor.squares.Settings.StateLevel;

import java.util.ArrayList;

public class GridFragment extends Fragment implements OnItemClickListener, OnClickListener {

	public static final String TAG = GridFragment.class.getName();

	public static final String CIRCLE_UTF = "\u25CF";

	public static final int COLOR_TEXT_CURRENT_LEVEL = Color.rgb(0x34, 0x98,
			0xDB);
	public static final int COLOR_TEXT_LEVEL = Color.rgb(0x97, 0x9E, 0xAD);

	private static final String CURRENT_LEVEL_KEY = "CurrentLevel";

	/**
	 * Read from the arguments in onCreateView and compared against Level.number in getView, so it
	 * is 1-based.
	 */
	private int mCurrentLevelNumber;

	/**
	 * Rebuilt from preferences on every onCreateView, so states saved since the grid was last
	 * shown appear; index i holds level i + 1.
	 */
	private ArrayList<Settings.Level> mLevels;

	/**
	 * Stores the current level in the arguments, so it survives recreation; it sets which cell
	 * gets the highlight colour.
	 */
	public static GridFragment newInstance(int currentNumber) {
		GridFragment f = new GridFragment();
		Bundle args = new Bundle();
		args.putInt(CURRENT_LEVEL_KEY, currentNumber);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.v(TAG, " onCreateView");

		mCurrentLevelNumber = getArguments().getInt(CURRENT_LEVEL_KEY);

		View view = inflater.inflate(R.layout.grid_view, container, false);

		GridView gridview = view.findViewById(R.id.GridLevel);

		Settings sett = Settings.getInstance();

		mLevels = sett.createLevelsList(getActivity());

		gridview.setAdapter(new LevelAdapter());
		gridview.setOnItemClickListener(this);

		view.findViewById(R.id.backLayout).setOnClickListener(this);
		view.findViewById(R.id.Rate).setOnClickListener(this);
		view.findViewById(R.id.SocialShare).setOnClickListener(this);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Positions start at 0 while level numbers start at 1, so position 4 is level 5 and
		// startLevel receives position + 1.
		Level level = (Level) parent.getAdapter().getItem(position);

		if (level != null && level.state != StateLevel.CLOSED) {
			((MainActivity) getActivity()).startLevel(position + 1);

			// Popping after the level has started uncovers the game view;
			// MainActivity.showGridLevel added this fragment to the back stack, which is what
			// makes the pop possible.
			getActivity().getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Rate:
			Settings.openGooglePlayApp(getActivity().getPackageName(),
					getActivity());
			// The rated flag is stored as soon as the store opens, so requestShowRateUsDialog
			// stops offering the dialog whether or not the player actually rates.
			Settings.getInstance().setRateUs(getActivity());
			break;
		case R.id.SocialShare:
			((MainActivity) getActivity()).share();
			break;
		case R.id.backLayout:
			getActivity().getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads mLevels directly, so it only works once onCreateView has filled that list, which
	 * happens before setAdapter is called.
	 */
	class LevelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mLevels.size();
		}

		@Override
		public Object getItem(int position) {
			return mLevels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells still carry the text and colour of an earlier position, so both are
			// set again on every call below.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.grid_item, parent, false);
			}

			Level level = (Level) getItem(position);

			TextView levelTxt = convertView.findViewById(R.id.levelNumber);

			String str;
			if (level.state == StateLevel.CLOSED) {
				str = CIRCLE_UTF;
			} else {

				str = String.valueOf(level.number);
			}

			levelTxt.setText(str);

			// Only the cell whose number equals mCurrentLevelNumber gets the highlight; with
			// current level 3, that is the cell at position 2.
			levelTxt
					.setTextColor(level.number == mCurrentLevelNumber ? COLOR_TEXT_CURRENT_LEVEL
							: COLOR_TEXT_LEVEL);

			return convertView;
		}
	};

}
