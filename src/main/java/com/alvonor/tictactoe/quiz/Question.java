/*
 * Describes a quiz question with its answers and a type that limits which devices it is shown on.
 * Quiz compares type with getDeviceType to skip questions this device should not get.
 */
package com.alvonor.tictactoe.quiz;

import android.os.Build;

public class Question {

	public final static int TYPE_ALL=0;
	public final static int TYPE_MOTO_MAKER=1;
	
	public int id;
	public int type=TYPE_ALL;
	public String questionText;

	public Answer answerList[];

	/**
	 * Builds a four-answer question whose first answer is the correct one.
	 */
	public static Question getTestQuestion(String question) {
		Question q = new Question();
		q.questionText = question;
		q.answerList = new Answer[4];
		q.answerList[0] = new Answer(question +" answer 1 true", true);
		q.answerList[1] = new Answer(question +" answer 2 ", false);
		q.answerList[2] = new Answer(question +" answer 3", false);
		q.answerList[3] = new Answer(question +" answer 4", false);
		return q;
	}

	/**
	 * answerIndex indexes answerList. Out-of-range indexes and null slots return false.
	 */
	public boolean isAnswerCorrect(int answerIndex) {
		boolean ret = false;
		
		if (answerIndex >= 0 && answerIndex < answerList.length) {
			if (answerList[answerIndex] != null) {
				ret = answerList[answerIndex].isCorrect;
			}
		}
		
		return ret;
	}

	/**
	 * Only an exact Build.MODEL match gives TYPE_MOTO_MAKER. Every other device is TYPE_ALL.
	 */
	public static int getDeviceType() {
		if ("Moto X".equals(Build.MODEL)) {
			return TYPE_MOTO_MAKER;
		} else {
			return TYPE_ALL;
		}
	}
}
