/*
 * Models a sliding-squares puzzle on an integer grid made of squares, turners and destinations,
 * plus an undo stack of moves. A level is loaded through the setters, then setup shifts every
 * position by the edge insets and computes the playable rectangle. After that, moveSquare pushes a
 * square one cell in its own direction, shoving any squares lined up ahead of it, and undo
 * reverses the latest push. Every square that steps has its placeType and onTurner re-derived from
 * the objects at its new cell and is reported to the listener, which must be set before moving or
 * undoing.
 */
package com.syvonor.squares.Logic;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Game {

	private static final String TAG = Game.class.getName();
	
	public enum MoveDirection {
		MOVE_DIRECTION_LEFT, MOVE_DIRECTION_RIGHT, MOVE_DIRECTION_UP, MOVE_DIRECTION_DOWN
	}

	/**
	 * onSquareMoved fires once per square that steps, with its position and direction from before
	 * the step; onPlayableAreaChangedFromTo receives the new rectangle first and the previous one
	 * second.
	 */
	public interface SquaresGameListeners {
		public void onSquareMoved(Square square, Point prevPos, MoveDirection prevMoveDirection);

		public void onMovementComplete();
		
		public void onPlayableAreaChangedFromTo(Rect playableAreaRect, Rect previousAreaRect);
	}
	
	/**
	 * Bounding box in grid cells of all objects, widened by the right and bottom insets;
	 * checkPlayableAreaRect replaces it with a new Rect rather than mutating it.
	 */
	public Rect playableAreaRect = new Rect();
	/**
	 * Snapshot of playableAreaRect taken at the end of setup, after the insets are applied.
	 */
	public Rect originalAreaRect = new Rect();
	
	public static class GameObject {
		public Point position;
	}

	public static class Square extends GameObject {
		public MoveDirection moveDirection;
		public int type;
		public boolean onTurner;
		/**
		 * Type of the destination under the square, or -1 when there is none; isVictory compares
		 * it with type.
		 */
		public int placeType;
	}

	public static class Turner extends GameObject {
		public MoveDirection moveDirection;
	}

	public static class Destination extends GameObject {
		public int type;
	}
	
	public static class EdgeInsets {
		public int left;
		public int top;
		public int right;
		public int bottom;
		
		public EdgeInsets(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
		
		public EdgeInsets() {
			
		}
	}

	
	/**
	 * One undoable push: the squares it moved in the order they were recorded, each paired by
	 * index with the direction it had before the push, plus the direction of the push itself.
	 */
	class MoveAction {
		MoveAction(MoveDirection direction) {
			moveDirection = direction;
		}

		public void addSquare(Square square) {
			squares.add(square);
			directions.add(square.moveDirection);
		}
		
		private List<Square> squares = new ArrayList<Square>();
		private List<MoveDirection> directions = new ArrayList<MoveDirection>();
		private MoveDirection moveDirection;
	};

	private SquaresGameListeners mGameListener;
	private ArrayList<Square> mSquares;
	public ArrayList<Destination> mDestinations;
	private ArrayList<Turner> mTurners;
	private EdgeInsets mEdgeInsets;
	
	private Stack<MoveAction> mMovesStack = new Stack<MoveAction>();

	/**
	 * Run once, after squares, turners, destinations and insets are all set; a second call would
	 * shift every position by the insets again.
	 */
	public void setup() {

		ArrayList<GameObject> allObjects = new ArrayList<GameObject>();
		allObjects.addAll(mSquares);
		allObjects.addAll(mTurners);
		allObjects.addAll(mDestinations);
		
		for (GameObject obj : allObjects) {
			obj.position = new Point(obj.position.x+mEdgeInsets.left, obj.position.y+mEdgeInsets.top);
		}
		
		checkPlayableAreaRect();
		
		originalAreaRect = new Rect(playableAreaRect);
		
		for (Square square : mSquares) {
			updatePlaceType(square);
		}
	}
	
	/**
	 * A push is recorded only when shouldMoveSquare allows it, and the area is rechecked after the
	 * listener hears onMovementComplete.
	 */
	public void moveSquare(Square square) {

		Point delta = deltaForDirection(square.moveDirection);

		if (shouldMoveSquare(square, delta)) {
			MoveAction action = new MoveAction(square.moveDirection);
			mMovesStack.push(action);
			moveSquare(square, delta, action);
			
			mGameListener.onMovementComplete();
			
			checkPlayableAreaRect();
		}
	}

	/**
	 * Checks if square can move or not
	 */
	private boolean shouldMoveSquare(Square square, Point delta) {
		// Blocks a move only when the square is already past a fixed limit and the delta points
		// further out; for example x = 21 moving right is refused, but x = 21 moving left is
		// allowed.
		return !((square.position.x > 20 && delta.x > 0.1)
			|| (square.position.x < -10 && delta.x < -0.1)
			|| (square.position.y > 20 && delta.y > 0.1)
			|| (square.position.y < -10 && delta.y < -0.1));
	}

	/**
	 * Recursive moving all squares along a line
	 */
	public void moveSquare(Square square, Point delta, MoveAction action) {
		
		// Records the square with its current direction before getNewMoveDirection can change it,
		// so undo can restore it.
		action.addSquare(square);
		
		Point prevpos = square.position;
		Point nextpos = new Point(prevpos.x + delta.x, prevpos.y + delta.y);
		Log.v(TAG, "moveSquare prevpos.y=" + prevpos.y);
		
		// The square ahead moves first through recursion, so each cell is vacated before the
		// square behind enters it; with squares at x 2 and 3 pushed right, the one at 3 goes to 4,
		// then the one at 2 goes to 3.
		Square toMoveQueue = findSquareWithPosition(nextpos);
		if (toMoveQueue != null)
			moveSquare(toMoveQueue, delta, action);

		square.position = nextpos;
		
		MoveDirection prevMoveDirection = square.moveDirection;
		// Landing on a turner gives the square that turner's direction for its next push;
		// otherwise it keeps its own.
		square.moveDirection = getNewMoveDirection(square);
		
		updatePlaceType(square);
		Log.v(TAG, "moveSquare new square.position.y=" + square.position.y + " prevPosition.y=" + prevpos.y);

		mGameListener.onSquareMoved(square, prevpos, prevMoveDirection);
	}

	private void updatePlaceType(Square square) {

		// With no match, placeType stays -1 and onTurner false; if several destinations share the
		// cell, the last one in the list wins.
		square.placeType = -1;
		square.onTurner = false;
		
		for (Destination destination : mDestinations) 
		{
			if (destination.position.equals(square.position)) {
				square.placeType = destination.type;
			}
		}
		
		for (Turner turner : mTurners) 
		{
			if (turner.position.equals(square.position)) {
				square.onTurner = true;
			}
		}
	}

	public void checkPlayableAreaRect() {

		// minPos starts at (0,0), so left and top never go above 0; maxPos starts at
		// Integer.MIN_VALUE so the first object sets it.
		Point minPos = new Point();
		Point maxPos = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);
		
		ArrayList<GameObject> allObjects = new ArrayList<GameObject>();
		allObjects.addAll(mSquares);
		allObjects.addAll(mTurners);
		allObjects.addAll(mDestinations);
		
		for (GameObject obj : allObjects) 
		{
			Point pos = obj.position;
			
			minPos.x = Math.min(pos.x, minPos.x);
			minPos.y = Math.min(pos.y, minPos.y);
			
			maxPos.x = Math.max(pos.x, maxPos.x);
			maxPos.y = Math.max(pos.y, maxPos.y);
		}
		
		// Right and bottom lie one cell past the furthest object; for example, objects up to x = 4
		// with a right inset of 1 give right = 4 + 1 + 1 = 6.
		Rect newPlayAreaRect = new Rect(minPos.x, minPos.y, maxPos.x + 1 + mEdgeInsets.right, maxPos.y + 1 + mEdgeInsets.bottom);
		// The listener is told only on a real change, and the null check lets setup run before a
		// listener is set.
		if (!newPlayAreaRect.equals(playableAreaRect)) {
			
			Rect previousPlayAreaRect = new Rect(playableAreaRect);
			playableAreaRect = new Rect(newPlayAreaRect);
			
			if (mGameListener != null)
				mGameListener.onPlayableAreaChangedFromTo(newPlayAreaRect, previousPlayAreaRect);
		}
	}
	
	/**
	 * Returns delta for directions
	 * @return delta
	 */
	private Point deltaForDirection(MoveDirection direction) {
		Point delta = new Point();

		// Up is +y and down is -y; all four constants are covered, so the (0,0) default is never
		// returned for a valid direction.
		switch ( direction ) {
			case MOVE_DIRECTION_LEFT:
				delta.set(-1, 0);
				break;
			case MOVE_DIRECTION_RIGHT:
				delta.set(1, 0);
				break;
			case MOVE_DIRECTION_DOWN:
				delta.set(0, -1);
				break;
			case MOVE_DIRECTION_UP:
				delta.set(0, 1);
				break;
			
		}

		return delta;
	}

	/**
	 * Searching for square with position
	 * @return square
	 */
	private Square findSquareWithPosition(Point position) {

		for (Square square : mSquares) {
			if (square.position.equals(position)) {
				return square;
			}
		}

		return null;
	}

	/**
	 * Searching for new move direction
	 * @return MoveDirection
	 */
	private MoveDirection getNewMoveDirection(Square square) {
		
		for (Turner turner : mTurners) {
			if (turner.position.equals(square.position)) {
				return turner.moveDirection;
			}
		}
		
		return square.moveDirection;
	}

	/**
	 * Checks if victory
	 * @return boolean
	 */
	public boolean isVictory() {

		int counter = 0;
		for (Square square : mSquares) {
			if (square.type == square.placeType)
				counter++;
		}

		// Victory needs as many squares with a matching placeType as there are destinations; for
		// example, 3 destinations need 3 matched squares.
		return counter == mDestinations.size();
	}
	
	public void undo() {
		
		if (mMovesStack.isEmpty()) 
			return;
		
		MoveAction action = mMovesStack.pop();
		
		// Every recorded square steps back by one cell against the push, which restores the line
		// of squares together.
		Point delta = deltaForDirection(oppositeDirection(action.moveDirection));
		
		int movesSize = action.squares.size();
		for (int i = 0; i < movesSize; i++) {

			Square square = action.squares.get(i);
			
			MoveDirection prevMoveDirection = square.moveDirection;
			Point prevPosition = square.position;
			
			// Restores the direction recorded before the push, undoing any turner change, then
			// recomputes placeType at the old cell.
			square.moveDirection = action.directions.get(i);
			
			square.position = new Point(prevPosition.x+delta.x, prevPosition.y+delta.y);
			
			updatePlaceType(square);
		
			mGameListener.onSquareMoved(square, prevPosition, prevMoveDirection);
		}
		
		checkPlayableAreaRect();
		
		mGameListener.onMovementComplete();
	}

	public boolean canUndo() {
		return mMovesStack.size() > 0;
	}
	
	public int movesCount() {
		return mMovesStack.size();
	}
	
	/**
	 * Clears stack of actions
	 */
	public void clearStackAction() {
		if (mMovesStack != null)
			mMovesStack.clear();
	}
	
	/**
	 * Returns opposite move direction
	 * @return MoveDirection
	 */
	private MoveDirection oppositeDirection(MoveDirection direction) {
		
		// UP is only the starting value; each of the four cases overwrites it.
		MoveDirection oppositeDirection = MoveDirection.MOVE_DIRECTION_UP;
		
		switch (direction) {
			case MOVE_DIRECTION_LEFT:
				oppositeDirection = MoveDirection.MOVE_DIRECTION_RIGHT;
				break;
			case MOVE_DIRECTION_RIGHT:
				oppositeDirection = MoveDirection.MOVE_DIRECTION_LEFT;
				break;
			case MOVE_DIRECTION_DOWN:
				oppositeDirection = MoveDirection.MOVE_DIRECTION_UP;
				break;
			case MOVE_DIRECTION_UP:
				oppositeDirection = MoveDirection.MOVE_DIRECTION_DOWN;
				break;
			
		}
		
		return oppositeDirection;
	}
	
	/**
	 * Clears all parameters and arrays with parameters.
	 */
	public void resetAllParameters() {
		// The lists are cleared in place, so the same list objects given to the setters are
		// emptied as well.
		if (mMovesStack != null)
			mMovesStack.clear();
		if (mSquares != null)
			mSquares.clear();
		if (mDestinations != null)
			mDestinations.clear();
		if (mTurners != null)
			mTurners.clear();
	}
	
	public void setGameListener(SquaresGameListeners mGameListener) {
		this.mGameListener = mGameListener;
	}

	public ArrayList<Square> getSquares() {
		return mSquares;
	}

	public void setSquares(ArrayList<Square> mSquares) {
		this.mSquares = mSquares;
	}

	public ArrayList<Turner> getTurners() {
		return mTurners;
	}

	public void setTurners(ArrayList<Turner> mTurners) {
		this.mTurners = mTurners;
	}

	public ArrayList<Destination> getDestinations() {
		return mDestinations;
	}

	public void setDestinations(ArrayList<Destination> mDestinations) {
		this.mDestinations = mDestinations;
	}

	public void setEdgeInsets(EdgeInsets edgeInsets) {
		this.mEdgeInsets = edgeInsets;
	}

}
