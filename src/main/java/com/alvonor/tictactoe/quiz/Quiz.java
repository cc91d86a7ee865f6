/*
 * Holds a shared list of questions and a cursor into it, filled from Gson JSON or from a Quiz
 * picked out of a QuizGroup. Either init sets the list and starts the cursor at a random index.
 * nextQuestion and getCurrentQuestion then cycle through the list, and init(Quiz, int) and
 * nextQuestion skip questions whose type is above this device's type.
 */
package com.alvonor.tictactoe.quiz;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Random;

public class Quiz {

	Question[] questionList;
	String difficulty;
	public transient static Quiz instance;
	/**
	 * transient keeps the cursor out of Gson JSON, so a parsed Quiz starts at 0.
	 */
	transient int currentQuestion = 0;
	
	public static Quiz getInstance() {
		if (instance == null) {
			instance = new Quiz();
		}
		return instance;
	}

	private Question[] getTestQuestions() {
		Question[] qList = {
				Question.getTestQuestion("first question"), 
				Question.getTestQuestion("second question")
		};
		return qList;
	}
	
	public void init(String quizJson) {
		Quiz q = Quiz.fromJson(quizJson);
		this.questionList = q.questionList;
		
		// questionList must be non-empty, because nextInt throws on a bound of 0. This path
		// neither filters nor skips by device type.
		currentQuestion = new Random (System.currentTimeMillis()).nextInt(questionList.length);
	}

	public void init(Quiz quiz, int type) {
		if (quiz != null) {
			this.questionList = quiz.questionList;
		} else {
			this.questionList = null;
		}
		
		// Without a quiz there is no question: getCurrentQuestion gives null.
		if (questionList != null) {
			filterQuestionForLevel(type);
			currentQuestion = new Random (System.currentTimeMillis()).nextInt(questionList.length);
			fixQuestionNumber();
		}
	}
	
	/**
	 * Keeps only questions whose id equals type, and only when more than one matches. With zero or
	 * one match, the full list stays.
	 */
	private void filterQuestionForLevel(int type) {
		ArrayList<Question> matchingQuestions = new ArrayList<Question>();
		for (Question q: this.questionList) {
			if (q.id == type) {
				matchingQuestions.add(q);
			}
		}
		if (matchingQuestions.size()>1) {
			this.questionList = matchingQuestions.toArray(new Question[matchingQuestions.size()]);
		}
	}

	// skips questions that are not meant for this device
	private void fixQuestionNumber() {
		// Takes at most length steps. If every question's type is above the device type, the
		// cursor wraps back to where it started: three such questions take three steps and land on
		// the start again.
		for(int i = 0; i<questionList.length;i++) {
			if (questionList[currentQuestion].type > Question.getDeviceType()) {
				currentQuestion = (currentQuestion+1)%questionList.length; 
			} else {
				break;
			}
		}
	}

	public void setQuizFromJson(String quizJson) {
		
	}
	
	public void nextQuestion() {
		if (questionList != null) {
			currentQuestion = (currentQuestion+1)%questionList.length;
			fixQuestionNumber();
		}
	}
	
	public Question getCurrentQuestion() {
		if (questionList != null && currentQuestion<questionList.length) {
			return questionList[currentQuestion];
		} else {
			return null;
		}
	}
	

	public static Quiz fromJson(String prefJson) {
		Gson gson = new Gson();
		Quiz quiz = gson.fromJson(prefJson, Quiz.class);
		return quiz;

	}
	
}
