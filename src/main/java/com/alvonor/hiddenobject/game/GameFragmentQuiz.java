/*
 * Puts a multiple-choice quiz panel over the hidden-object game and scores the answers. When the
 * view is created, it loads the quiz for the current difficulty and level, wires six answer
 * buttons to one shared click listener and fills them from the current question. When showQuestion
 * runs, it locks touch on the game view and shows the panel. The first click on an answer colours
 * that button, reports the result to the superclass hooks and moves the quiz on. About a second
 * later the panel hides and touch comes back. When all objects are found, the points are saved and
 * the activity moves to the next screen.
 */
package com.alvonor.hiddenobject.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvonor.hiddenobject.MainActivity;
import com.alvonor.hiddenobject.R;
import com.alvonor.hiddenobject.Settings;
import com.alvonor.tictactoe.model.GameParams;
import com.alvonor.tictactoe.quiz.Question;
import com.alvonor.tictactoe.quiz.Quiz;
import com.alvonor.tictactoe.quiz.QuizGroup;

public class GameFragmentQuiz extends GameFragment{
	/**
	 * The position in this array is the answer index, so button1 is answer 0 and button6 is answer
	 * 5; buttons is filled in the same order.
	 */
	int buttonIds[] = {R.id.button1,R.id.button2,R.id.button3,R.id.button4,R.id.button5,R.id.button6};
	Button buttons[] = new Button[buttonIds.length];
	TextView queryText;
	/**
	 * Lets only one click score each question; populateButtons sets it back to false.
	 */
	public boolean answerClicked = false;
	Quiz quiz;
	View mLayout;
	
	boolean isQuestionVisible = false;
	boolean isTimeOut = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater,container,savedInstanceState);
		// initQuiz finds its widgets through the view field, so it must run after
		// super.onCreateView has built the layout.
		initQuiz();
		return v;
	}
	@Override
	protected void showQuestion() {
		// Pan, zoom and taps on the game view stay off while the question is shown; the delayed
		// hide in hideQueryDelayed turns them back on.
		gameView.setTouchEnabled(false);
		isQuestionVisible = true;
		// Refills the texts and resets the button colours before showing the panel, so the
		// previous answer's colour is not carried over.
		populateButtons();
		mLayout.setVisibility(View.VISIBLE);
		mLayout.findViewById(R.id.quizButtons).setVisibility(View.VISIBLE);
	}
	
	private View findViewById(int id){
		return view.findViewById(id);
	}
	
	private void initQuiz() {
		// The panel stays hidden until showQuestion makes it visible.
		mLayout = view.findViewById(R.id.quizButtons);
		mLayout.setVisibility(View.INVISIBLE);
		quiz = Quiz.getInstance();
		// Quiz is a shared singleton, so this init replaces any questions left from an earlier
		// game.
		quiz.init(QuizGroup.getQuiz(getActivity(),GameParams.difficulty), level);
		queryText = (TextView)findViewById(R.id.textView1);
		View.OnClickListener clickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A second click on the same question is ignored until the buttons are filled
				// again.
				if(!answerClicked){
					boolean result = false;
					Question cq = quiz.getCurrentQuestion();
					// Each of the six buttons maps to the answer at its index.
					if(v == findViewById(R.id.button1)){
						result = cq.isAnswerCorrect(0);
					}else if(v == findViewById(R.id.button2)){
						result = cq.isAnswerCorrect(1);
					}else if(v == findViewById(R.id.button3)){
						result = cq.isAnswerCorrect(2);
					}else if(v == findViewById(R.id.button4)){
						result = cq.isAnswerCorrect(3);
					}else if(v == findViewById(R.id.button5)){
						result = cq.isAnswerCorrect(4);
					}else if(v == findViewById(R.id.button6)){
						result = cq.isAnswerCorrect(5);
					}
					// The quiz advances on both right and wrong answers, so the next showQuestion
					// always shows a new question.
					if(result){
						onCorrectAnswer(v);
						Quiz.getInstance().nextQuestion();
					}
					else{
						onWrongAnswer(v);
						Quiz.getInstance().nextQuestion();
					}
					answerClicked = true;
					isQuestionVisible = false;
				}
				if(isTimeOut){
					getActivity().finish();
				}
			}
		};
		for (int i = 0; i < buttonIds.length; i++) {
			buttons[i] = (Button)findViewById(buttonIds[i]);
			buttons[i].setOnClickListener(clickListener);
		}
		// Fills the panel once at start so the first question is ready before it is shown.
		populateButtons();
	}

	private void populateButtons() {
		Question cq = quiz.getCurrentQuestion();
		queryText.setText(cq.questionText);

		int i;
		// Only min(6, answers) buttons get text; with 4 answers, buttons 0 to 3 get text and the
		// loop below shows them and hides buttons 4 and 5 as GONE. With 7 answers, the seventh is
		// never shown.
		for (i = 0; i <  buttons.length && i < cq.answerList.length; i++) {
			buttons[i].setText(cq.answerList[i].answerText);
			buttons[i].setVisibility(i < cq.answerList.length ? View.VISIBLE:View.GONE);
		}
		// Goes over all six buttons so buttons left over from a longer earlier question are hidden
		// and every background goes back to the neutral drawable.
		for (i = 0; i <  buttons.length; i++) {
			buttons[i].setVisibility(i < cq.answerList.length ? View.VISIBLE:View.GONE);
			buttons[i].setBackgroundResource(R.drawable.button_query);
		}
		// Lets the next click be scored.
		answerClicked = false;
	}
	
	private void onCorrectAnswer(View button) {
		button.setBackgroundResource(R.drawable.button_query_correct);
		// The coloured feedback stays visible until the delayed hide about one second later.
		hideQueryDelayed();
		onQuizAnswerCorrect();
	}

	private void onWrongAnswer(View button) {
		button.setBackgroundResource(R.drawable.button_query_wrong);
		hideQueryDelayed();
		onQuizAnswerWrong();
	}
	
	@Override
	protected void onTimeOut() {
		super.onTimeOut();
		MainActivity activity = (MainActivity)(getActivity());
		activity.postShowMainMenu();
		activity.showTimeOut();	}
	
	@Override
	protected void onFoundAll() {
		super.onFoundAll();
		goToEndOfGame();
	};

	private void goToEndOfGame() {
		MainActivity activity  = (MainActivity)getActivity();
		// Points are stored for this level before leaving; level 0 goes on to storyboard 1 and
		// every other level goes to the end-of-game screen.
		Settings.setPoints(getActivity(),level,points);
		if(level == 0){
			activity.showStoryboard(1);
		}else{
			activity.showEndOfGame();
		}
	}

	private void hideQueryDelayed() {
		// postDelayed runs the Runnable on the UI thread after 1000 ms; it undoes both the panel
		// and the touch lock that showQuestion set.
		mLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				gameView.setTouchEnabled(true);
				mLayout.setVisibility(View.INVISIBLE);
			}
		}, 1000);
	}
	
	@Override
	protected boolean isHintEnabled() {
		// A hint is allowed only while the hint layout is invisible and the quiz panel is not
		// showing.
		return view.findViewById(R.id.hintLayout).getVisibility() == View.INVISIBLE 
				&& mLayout.getVisibility() != View.VISIBLE;
	}
}
