/*
 * Holds one answer's text and its correctness flag, which Question.isAnswerCorrect reads.
 */
package com.alvonor.tictactoe.quiz;

public class Answer {

	public Answer(String answer, boolean isCorrect) {
		answerText=answer;
		this.isCorrect = isCorrect;
	}
 
	boolean isCorrect;
	public String answerText;
}
