/*
 * Builds a Game for a level number from the asset file levels/<n>.json. getGameForLevel reads the
 * file as UTF-8 text and parses it into a JSONObject. Four extractors then fill the game from the
 * Squares, Dests and Turners arrays and the EdgeInsets object, and setup runs last. One-letter
 * colour codes go through SQUARE_TYPES and direction codes through extractDirection.
 * JSONExceptions are printed and swallowed, so a missing key leaves an empty list, default insets
 * or a partly filled element.
 */
package com.syvonor.squares;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import com.syvonor.squares.Logic.Game;
import com.syvonor.squares.Logic.Game.Destination;
import com.syvonor.squares.Logic.Game.EdgeInsets;
import com.syvonor.squares.Logic.Game.MoveDirection;
import com.syvonor.squares.Logic.Game.Square;
import com.syvonor.squares.Logic.Game.Turner;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseLevel {

	public static final String PATH_LEVELS = "levels/";

	private static final String TAG = ParseLevel.class.getName();

	/**
	 * Colour codes used in the level files, mapped to integer types; getType handles only these
	 * four keys.
	 */
	public static final Map<String, Integer> SQUARE_TYPES = new HashMap<String, Integer>() {
		{
			put("d", 0);
			put("r", 1);
			put("g", 2);
			put("b", 3);
		}
	};

	/**
	 * Used only to reach the app's assets.
	 */
	private Context mCtx;

	public ParseLevel(Context ctx) {
		mCtx = ctx;
	}

	public Game getGameForLevel(int levelNumber) {
		Game game = new Game();
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(loadJSONFromAsset(levelNumber));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// setup is called only after squares, destinations, turners and insets have all been set.
		game.setSquares(extractSquares(jsonObject));
		game.setDestinations(extractDestinations(jsonObject));
		game.setTurners(extractTurners(jsonObject));
		game.setEdgeInsets(extractEdgeInsets(jsonObject));
		game.setup();

		return game;
	}

	public String loadJSONFromAsset(int levelNumber) {
		String json = null;
		try {

			InputStream is = mCtx.getAssets().open(
					PATH_LEVELS + levelNumber + ".json");

			// The buffer is sized from available() and filled by a single read call before being
			// decoded as UTF-8.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "UTF-8");

		} catch (IOException ex) {
			ex.printStackTrace();
			// A missing or unreadable asset yields null instead of text.
			return null;
		}
		return json;
	}

	private ArrayList<Square> extractSquares(JSONObject obj) {
		ArrayList<Game.Square> squares = new ArrayList<Game.Square>();
		try {
			// getJSONArray throws when "Squares" is absent, so the catch returns an empty list; an
			// error on a later element keeps the squares already added.
			JSONArray arr = obj.getJSONArray("Squares");
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jObj = arr.getJSONObject(i);
					Game.Square sqr = extractSquare(jObj);
					squares.add(sqr);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return squares;
	}

	private Square extractSquare(JSONObject jObj) {
		Game.Square sqr = new Game.Square();
		try {
			// Fields are set in order, so a bad "x" or "y" leaves position and direction unset
			// while type is already filled.
			sqr.type = getType(jObj.getString("type"));
			sqr.position = new Point(jObj.getInt("x"), jObj.getInt("y"));
			sqr.moveDirection = extractDirection(jObj.getString("dir"));
			Log.v("TAG", "need EXTRACT pos=" + sqr.position + " dir="
					+ sqr.moveDirection);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sqr;
	}

	private ArrayList<Destination> extractDestinations(JSONObject obj) {
		ArrayList<Game.Destination> destinations = new ArrayList<Game.Destination>();
		try {
			// Same pattern as extractSquares, applied to the "Dests" array.
			JSONArray arr = obj.getJSONArray("Dests");
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jObj = arr.getJSONObject(i);
					Game.Destination dest = extractDestination(jObj);
					destinations.add(dest);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return destinations;
	}

	private Destination extractDestination(JSONObject jObj) {
		Game.Destination dest = new Game.Destination();
		try {
			dest.type = getType(jObj.getString("type"));
			dest.position = new Point(jObj.getInt("x"), jObj.getInt("y"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dest;
	}

	private ArrayList<Turner> extractTurners(JSONObject obj) {
		ArrayList<Game.Turner> turners = new ArrayList<Game.Turner>();
		try {
			// Same pattern again, applied to the "Turners" array.
			JSONArray arr = obj.getJSONArray("Turners");
			if (arr != null) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jObj = arr.getJSONObject(i);
					Game.Turner turn = extractTurner(jObj);
					turners.add(turn);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return turners;
	}

	private Turner extractTurner(JSONObject jObj) {
		Game.Turner turn = new Game.Turner();
		try {
			turn.moveDirection = extractDirection(jObj.getString("dir"));
			turn.position = new Point(jObj.getInt("x"), jObj.getInt("y"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return turn;
	}

	private EdgeInsets extractEdgeInsets(JSONObject obj) {
		Game.EdgeInsets edgeInsets = new Game.EdgeInsets();
		try {
			JSONObject edgeObj = obj.getJSONObject("EdgeInsets");

			if (edgeObj != null) {
				// All four keys l, u, r and d must be present; if any is missing, the exception
				// fires before assignment and the default insets are returned.
				edgeInsets = new Game.EdgeInsets(edgeObj.getInt("l"),
						edgeObj.getInt("u"), edgeObj.getInt("r"),
						edgeObj.getInt("d"));
				Log.v(TAG, "Left =" + edgeObj.getInt("l"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return edgeInsets;
	}

	private MoveDirection extractDirection(String direction) {
		// Codes are matched case-insensitively, and anything other than l, u or d falls through to
		// RIGHT; both "R" and "x" give MOVE_DIRECTION_RIGHT.
		return direction.equalsIgnoreCase("l") ? MoveDirection.MOVE_DIRECTION_LEFT
				: direction.equalsIgnoreCase("u") ? MoveDirection.MOVE_DIRECTION_UP
						: direction.equalsIgnoreCase("d") ? MoveDirection.MOVE_DIRECTION_DOWN
								: MoveDirection.MOVE_DIRECTION_RIGHT;
	}

	private int getType(String type) {
		// Case-sensitive lookup; "g" gives 2, while "G" is not a key.
		return SQUARE_TYPES.get(type);
	}
}
