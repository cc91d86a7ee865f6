/*
 * Finds the Quiz for a difficulty level inside a QuizGroup stored as JSON under the "guizjson"
 * preference key. The GameParams difficulty number is mapped to one of the three difficulty
 * strings, and the first Quiz with that difficulty is returned. With no stored JSON or no match,
 * the result is null.
 */
package com.alvonor.tictactoe.quiz;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvonor.tictactoe.model.GameParams;
import com.google.gson.Gson;

public class QuizGroup {

	Quiz[] questionGroupList;			// easy, moderate, hard - one Quiz object each

	public static final String DIFFICULTY_EASY="easy";
	public static final String DIFFICULTY_MODERATE="moderate";
	public static final String DIFFICULTY_HARD="hard";
	

	public static Quiz getQuiz(Context context, int difficultyType) {
		final String prefName="tictactoe.preferences";
		Quiz ret=null;
		
		String prefJson = null;
		SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		prefJson = sharedPref.getString("guizjson", null);
		if (prefJson != null) {
			Gson gson = new Gson();
			QuizGroup qg = gson.fromJson(prefJson, QuizGroup.class);
			
			// Any difficultyType other than the GameParams difficulties falls back to hard.
			String difficulty = DIFFICULTY_HARD;
			
			switch (difficultyType) {
			case GameParams.DIFFICULTY_EASY:
				difficulty = DIFFICULTY_EASY;
				break;
			case GameParams.DIFFICULTY_MODERATE:
				difficulty = DIFFICULTY_MODERATE;
				break;
			case GameParams.DIFFICULTY_HARD:
				difficulty = DIFFICULTY_HARD;
				break;
			}
			
			// Each Quiz in the list needs a non-null difficulty, since equals is called on it.
			for (Quiz q: qg.questionGroupList) {
				if (q.difficulty.equals(difficulty)) {
					ret = q;
					break;
				}
			}
			
		}
	
		return ret;
	}
}
