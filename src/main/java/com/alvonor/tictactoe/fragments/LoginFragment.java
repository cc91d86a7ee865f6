/*
 * Collects a player's sign-up details on a form, checks them, and sends the player on to the next
 * screen. onCreateView inflates the layout, builds the carrier, country and community spinners,
 * and then fills the form from Players.player1 in a posted task. The button runs onNextPressed,
 * which copies the fields into the player, validates them and calls authenticateInsiders. That
 * method either goes straight to goToNextActivity or first waits on an asynchronous InsidersUtils
 * login check, and every dialog it shows goes through the shared alertDialog field. Subclasses
 * change where the player goes next and how a failed check is reported.
 */
package com.alvonor.tictactoe.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvonor.hiddenobject.CustomizationActivity;
import com.alvonor.hiddenobject.R;
import com.alvonor.insiders.InsidersActionListener;
import com.alvonor.insiders.InsidersActionResult;
import com.alvonor.insiders.InsidersUtils;
import com.alvonor.tictactoe.business.ProfanityFilter;
import com.alvonor.tictactoe.business.Utils;
import com.alvonor.tictactoe.model.Player;
import com.alvonor.tictactoe.model.Players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

@SuppressLint("ValidFragment")
public class LoginFragment extends Fragment  {

	// Fixed country and carrier used instead of the user's spinner selection
	private static final String COUNTRY_FILTER = "co";
	/**
	 * Both constants are non-null, so onCreateView hides the carrier and country spinners, and
	 * onNextPressed stores these values instead of reading those spinners.
	 */
	private static final String CARRIER_FILTER = "Other";

	/**
	 * Carrier names behind the carrier spinner. A country pick replaces them with a
	 * country-specific array, and setFromPlayer reloads the default array.
	 */
	String[] carriers;
	Spinner spinner;
	
	Spinner spinnerCountry;
	Spinner spinnerCommunity;
	
	EditText editTextNickName;
	EditText editTextName;
	EditText editTextEmail;
	EditText editTextGroupId;
	CheckBox checkBoxTerms;
	

	CheckBox checkBoxOffers;	
	View view;
	/**
	 * The single dialog this fragment keeps track of. Each new alert cancels the previous one
	 * before taking its place here.
	 */
	AlertDialog alertDialog;
	LayoutInflater inflater;
	int termsAgreed = 0;
	int offersAgreed = 0;	
	
	/**
	 * Both maps are built from the country_filter array in prepareCountrySpinner. The name-to-code
	 * keys, sorted with the default-locale Collator, set the country spinner's item order, and
	 * other methods rebuild that same sorted list to turn positions into codes and back.
	 */
	HashMap<String, String> mapCountryNameToCode;
	HashMap<String, String> mapCountryCodeToName;
	String[] communityNames;
	String[] m5apis;
	String[] insidersKeys;
	
	protected int getLayoutId() {
		return R.layout.fragment_login;
	}

	@SuppressWarnings("serial")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(getLayoutId(), null);

		carriers = getResources().getStringArray(R.array.carriers);
		
		spinner = (Spinner)view.findViewById(R.id.spinnerCarrier);
		
		editTextNickName = (EditText)view.findViewById(R.id.editTextName);
		editTextEmail = (EditText)view.findViewById(R.id.editTextEmail);
		editTextName = (EditText)view.findViewById(R.id.editTextFullName);
		editTextGroupId = (EditText)view.findViewById(R.id.editTextGroupId);
		checkBoxTerms = (CheckBox)view.findViewById(R.id.checkBox1);
		checkBoxOffers = (CheckBox)view.findViewById(R.id.checkBox2);
		
		view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				onNextPressed();
			}
		});
		
		// The carrier spinner starts disabled. Only a country pick in the country spinner's
		// listener enables it.
		prepareCarrierSpinner();
		spinner.setEnabled(false);

		prepareCountrySpinner();
		prepareCommunityrSpinner();
		
		// Filling the form from the saved player is posted to run later on the UI thread rather
		// than inside onCreateView.
		view.post(new Runnable() {				
			@Override
			public void run() {
					setFromPlayer();
					spinner.getSelectedItemPosition();
					spinner.postInvalidate();
					spinnerCountry.postInvalidate();
					spinnerCommunity.postInvalidate();
			}
		});

		TextView chb = (TextView) view.findViewById(R.id.checkBoxLabel);
		// The terms label is HTML, and LinkMovementMethod makes its links tappable.
		// initializeTerms later swaps in a version whose link carries a country language.
		chb.setText(Html.fromHtml(getActivity().getResources().getString(R.string.login_terms_agreement_label)));
		chb.setMovementMethod(LinkMovementMethod.getInstance());
		chb.setEnabled(true);
		// COUNTRY_FILTER is a non-null constant, so both checkboxes are enabled from the start
		// rather than after a country choice.
		checkBoxTerms.setEnabled(COUNTRY_FILTER != null);
		checkBoxOffers.setEnabled(COUNTRY_FILTER != null);
		
		if (CARRIER_FILTER != null) {
			spinner.setVisibility(View.GONE);
		}
		
		if (COUNTRY_FILTER != null) {
			spinnerCountry.setVisibility(View.GONE);
		}
		
		return view;
	}

	protected void onNextPressed() {
		onNextPressed(Players.player1);
	}
	
	/**
	 * The form is copied into the player before validation, so the player is changed even when an
	 * alert stops the flow. pos equals carriers.length while the carrier hint entry is still
	 * selected.
	 */
	protected void onNextPressed(Player player) {
		int pos = spinner.getSelectedItemPosition();
		
		player.nickName = editTextNickName.getText().toString().trim();
		player.email = editTextEmail.getText().toString().trim();
		
		player.name = editTextName.getText().toString().trim();
		player.groupId = editTextGroupId.getText().toString().trim();
		player.offers_agreed = checkBoxOffers.isChecked();
		player.terms_agreed = checkBoxTerms.isChecked();
		
		//setting country from spinner selection 
		String countryCode = getSelectedCountryCode();
		if (COUNTRY_FILTER != null) {
			countryCode = COUNTRY_FILTER;
		}
		if (countryCode != null) {
			player.setCountryName(countryCode.toUpperCase(Locale.ENGLISH));
		}
		
		// An empty nickname or email stops here. The carrier part of the test only applies when
		// CARRIER_FILTER is null.
		if (player.nickName.length() == 0 || 
				player.email.length() == 0 || 
				(CARRIER_FILTER == null && pos >= carriers.length)) {
			showAlert(R.string.complete_all_fields);
		} 
		else if (pos >= carriers.length && CARRIER_FILTER == null) {
			showAlert(R.string.carrier_required);
		} else {
			
			// With the fixed filter the carrier is always "Other". Otherwise it is the chosen
			// spinner entry, which is known here to be below carriers.length.
			if (CARRIER_FILTER != null) {
				player.carrier = CARRIER_FILTER;
			} else {
				player.carrier = carriers[pos];
			}
	
			if(player.nickName.length() > 0)
	        {
	            if(player.email.length() > 0)
	            {
	                // The email is only checked for an "@". Then the nickname goes through
	                // ProfanityFilter, then the terms box must be ticked, and only after that does
	                // authentication start.
	                if((player.email.contains("@")))
	                {
	                    if (ProfanityFilter.getInstance(getActivity()).isBadWord(player.nickName)) {
	                        showAlert(R.string.login_bad_word);
	                    } else if (!player.terms_agreed) {
	                        showAlert(R.string.login_check_terms);
	                    } else {
	                    	authenticateInsiders(player);
	                    }
	                } else {
	                    showAlert(R.string.invalid_email);
	                }
	
	            } else {
	                showAlert(R.string.email_required);
	            }
	
	        } else {
	            showAlert(R.string.complete_all_fields);
	        }
		}
	}
	
	protected void goToNextActivity() {
		// Saves player1 before leaving, then opens CustomizationActivity and finishes the hosting
		// activity.
		Players.savePlayer1(getActivity());
		Intent intent = new Intent(getActivity(), CustomizationActivity.class);
		getActivity().startActivity(intent);
		getActivity().finish();
	}
	
	protected void showAlert(int msg) {
		// Any earlier dialog is cancelled first, so at most one alert from this fragment is
		// tracked in alertDialog.
		if (alertDialog != null) {
			alertDialog.cancel();
		}
		
        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setMessage(msg);
        bld.setTitle(R.string.alert);
        bld.setCancelable(false);
        bld.setPositiveButton(android.R.string.ok, new OnClickListener() {				
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        
        alertDialog = bld.create();
        alertDialog.show();
        // The message view is looked up after show(), once the dialog's content exists, so its
        // text can be centred.
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
	}
	
	/**
	 * Joins name, email and carrier as key=value pairs separated by "&", leaving a value empty
	 * when its field is null. For example, a null name gives name=&email=x@y&carrier=Other.
	 */
	protected void loginPlayer(Player player, String prefsName) {
		StringBuilder s = new StringBuilder();
		s.append("name=");
		if (player.name != null) {
			s.append(player.name);
		}
		s.append("&email=");
		if (player.email != null) {
			s.append(player.email);
		}
		s.append("&carrier=");
		if (player.carrier != null) {
			s.append(player.carrier);
		}
	}
	
	public void setFromPlayer() {
		Log.d("COUNTRY", "pla");
		setFromPlayer(Players.player1);
	}	
	
	public void setFromPlayer(Player player) {
		if (editTextName != null) {
			editTextName.setText(player.name);
		}
		if (editTextEmail != null) {
			editTextEmail.setText(player.email);
		}
		
		if (editTextNickName != null) {
			editTextNickName.setText(player.nickName);
		}
		
		if (editTextGroupId != null) {
			editTextGroupId.setText(player.groupId);
		}
		
		if (checkBoxOffers != null) {
			checkBoxOffers.setChecked(player.offers_agreed);
		}
		if (checkBoxTerms != null) {
			checkBoxTerms.setChecked(player.terms_agreed);
		}
		// Reloads the default carrier list, which drops any country-specific list picked earlier.
		// The index of the player's carrier becomes the selection, and if there is no match the
		// selection is left alone.
		carriers = getResources().getStringArray(R.array.carriers);
		for (int i = 0; i < carriers.length; i++) {
			if (carriers[i].equals(player.carrier)) {
				
				if (spinner != null) {
					spinner.setSelection(i);
				}
				
				break;
			}
		}
		
		//set spinner community text
		communityNames = getResources().getStringArray(R.array.community_names);
		for (int i = 0; i < communityNames.length; i++) {
			if (communityNames[i].equals(player.community)) {
				
				if (spinnerCommunity != null) {
					spinnerCommunity.setSelection(i);
				}
				
				break;
			}
		}
		
		// An empty saved country falls back to Utils.getDefaultCountry. That value is stored on
		// the player before the country spinner is matched against it.
		if (player.country_name.length() == 0) {
			String defCountry = Utils.getDefaultCountry(getActivity());
			if (defCountry != null) {
				player.setCountryName(defCountry);
			}
		}
		Log.d("COUNTRY", "player country name =" + player.country_name);
		selectSpinnerByCountryCode(player.country_name);
		
	}
	
	
	
	/**
	 * Collects the English display name of the country of each available locale, skips blank and
	 * repeated names, and sorts them in natural String order.
	 */
	private String[] getCountryNames() {
		final Locale mLocale = new Locale("en");
		final Locale mCountryList[] = Locale.getAvailableLocales();
		final ArrayList<String> mAllCountription = new ArrayList<String>();
		for (Locale locale : mCountryList) {
			final String country = locale.getDisplayCountry(mLocale);

			if ((0 < country.trim().length()) && !mAllCountription.contains(country)) {
				mAllCountription.add(country);
			}
		}
		Collections.sort(mAllCountription);
		final String[] mCountrys = new String[mAllCountription.size()];
		final String[] arr = mAllCountription.toArray(mCountrys);

		return arr;
	}
	
	/**
	 * Returns the position of the device default country's English name in countries, or
	 * countries.length if it is absent. That matches the hint position the spinners use, and a
	 * later match overwrites an earlier one.
	 */
	private int getDefaultCountryIndex(String[] countries){
		int index = countries.length;
		final Locale mLocale = new Locale("en");
		final String mCountry = Locale.getDefault().getDisplayCountry(mLocale);

		for (int i = 0; i < countries.length; i++) {
                if (mCountry.equals(countries[i])) {
                        index = i;
                }
		}
		return index;
	}
	
	@SuppressWarnings("serial")
	private void prepareCountrySpinner() {
		spinnerCountry = (Spinner)view.findViewById(R.id.spinnerCountry);
		
		// The last item added is the hint text. getCount hides it by reporting one less, so the
		// drop-down never lists it, while setSelection(getCount()) can still show it, drawn grey
		// by getView. With 5 countries the adapter holds 6 items, getCount is 5, and position 5 is
		// the hint.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_carrier) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View v = super.getView(position, convertView, parent);
				if (position == getCount()) {					
					((TextView)v.findViewById(R.id.textView1)).setTextColor(0xffaaaaaa);
				} else {
					((TextView)v.findViewById(R.id.textView1)).setTextColor(0xff000000);
				}
				return v;
			}
			
			@Override
			public View getDropDownView(int position, View convertView,	ViewGroup parent) {
				// Drop-down rows are built by super.getView, so they use the row_carrier layout.
				View v = super.getView(position, convertView, parent);
				return v;
			}
			
			@Override
			public int getCount() {
				return super.getCount()-1;
			}
		};
		
		mapCountryCodeToName = Utils.getCountryCodeToNamesMap(getResources().getStringArray(R.array.country_filter));
		mapCountryNameToCode = Utils.getCoutryNameToCodeMap(mapCountryCodeToName);
		Set<String> keys = mapCountryNameToCode.keySet();
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.addAll(keys);
		// The Collator sort uses the device locale, and getSelectedCountryCode and
		// selectSpinnerByCountryCode must repeat it exactly so that positions line up.
		java.util.Collections.sort(arrayList, java.text.Collator.getInstance(java.util.Locale.getDefault()));
		for (String key : arrayList) {
			String value = mapCountryNameToCode.get(key);
			adapter.add(key);
			Log.d("TEST", "iso country: " + key + " " + value);
		}
		
		
		adapter.add(getResources().getString(R.string.login_country));
		adapter.setDropDownViewResource(R.layout.row_carrier_drop);
		spinnerCountry.setAdapter(adapter);
		spinnerCountry.post(new Runnable() {			
			@Override
			public void run() {
				// Selecting index getCount(), which is the hidden hint entry, is posted to run
				// later on the UI thread.
				spinnerCountry.setSelection(adapter.getCount());

			}
		});
		
		spinnerCountry.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				spinnerCountry.postInvalidate();
				
				// Only positions below getCount are real countries, so the hint is ignored. A pick
				// loads that country's carriers and terms label, rebuilds the carrier adapter and
				// enables the carrier spinner.
				if(position < adapter.getCount()){
					String countryName = adapter.getItem(position);
					initializeCarrierArray(mapCountryNameToCode.get(countryName));
					initializeTerms(mapCountryNameToCode.get(countryName));
					prepareCarrierSpinner();
					spinner.setEnabled(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				spinnerCountry.postInvalidate();
				spinner.setEnabled(false);
			}
		});
	}
	
	/**
	 * Rebuilds the sorted name list so the selected position maps back to a name. The hint
	 * position is one past the end, so it raises IndexOutOfBoundsException, which is caught, and
	 * null is returned.
	 */
	private String getSelectedCountryCode() {
		int pos = spinnerCountry.getSelectedItemPosition();
		Set<String> keys = mapCountryNameToCode.keySet();
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.addAll(keys);
		java.util.Collections.sort(arrayList, java.text.Collator.getInstance(java.util.Locale.getDefault()));
		String selectedName = null;
		try {
			selectedName = arrayList.get(pos);
		} catch (IndexOutOfBoundsException e) {}
		
		return selectedName != null ? mapCountryNameToCode.get(selectedName) : null;
	}
	
	private void selectSpinnerByCountryCode(String code) {
		// Returns without selecting anything for a null or empty code, a code missing from
		// mapCountryCodeToName, or a name not found in the sorted list.
		if (code == null || code.length() <= 0) {
			return;
		}
		
		String countryName = mapCountryCodeToName.get(code);
		if (countryName == null) {
			return;
		}
		
		Set<String> keys = mapCountryNameToCode.keySet();
		ArrayList<String> arrayList = new ArrayList<String>();
		arrayList.addAll(keys);
		java.util.Collections.sort(arrayList, java.text.Collator.getInstance(java.util.Locale.getDefault()));
		for (int i = 0; i < arrayList.size(); i++) {
			if (countryName.equals(arrayList.get(i))) {
				if (spinnerCountry != null) {
					spinnerCountry.setSelection(i);
				}
				return;
			}
		}
	}

	@SuppressWarnings("serial")
	private void prepareCarrierSpinner() {
		// Uses the same hint-entry adapter as the country spinner. It is built from the current
		// carriers field, so calling it again after initializeCarrierArray shows the new list with
		// the carrier hint greyed at the end.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_carrier) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View v = super.getView(position, convertView, parent);
				if (position == getCount()) {					
					((TextView)v.findViewById(R.id.textView1)).setTextColor(0xffaaaaaa);
				} else {
					((TextView)v.findViewById(R.id.textView1)).setTextColor(0xff000000);
				}
				return v;
			}
			
			@Override
			public View getDropDownView(int position, View convertView,	ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				return v;
			}
			
			@Override
			public int getCount() {
				return super.getCount()-1;
			}
		};
		
		for(String str : carriers) {
			adapter.add(str);
		}
		
		adapter.add(getResources().getString(R.string.carrier));
		adapter.setDropDownViewResource(R.layout.row_carrier_drop);
		spinner.setAdapter(adapter);
		spinner.post(new Runnable() {			
			@Override
			public void run() {
				spinner.setSelection(adapter.getCount());

			}
		});
		
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				spinner.postInvalidate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				spinner.postInvalidate();
			}
		});
		
	}
	

	
	/**
	 * Starts from the default carriers array. For a non-null code it switches to the array named
	 * "carriers_" plus the lowercased code, so "CO" looks up carriers_co. getStringArray throws
	 * Resources.NotFoundException if no such array exists.
	 */
	private void initializeCarrierArray(String countryCode) {
		
		carriers = getResources().getStringArray(R.array.carriers);
		if (countryCode != null) {
			int arryid = getResources().getIdentifier("carriers_"
					+ countryCode.toLowerCase(Locale.ENGLISH), "array", getActivity().getPackageName());
			
			
			carriers = getResources().getStringArray(arryid);
			
		}
    }
	
	
	private void initializeTerms(String countryCode){
		
		String htmlText = getActivity().getResources().getString(R.string.login_terms_agreement_label_lang);
		String lang = Utils.getTermsLangValue(getActivity(), countryCode);
		Log.d("link lang", "link lang="+lang);
		// Only the literal text lang=en in the label's HTML is replaced. For example, a lang value
		// of "es" turns it into lang=es.
		htmlText = htmlText.replace("lang=en","lang="+lang);
		Log.d("link lang", ""+htmlText);

		TextView chb = (TextView) view.findViewById(R.id.checkBoxLabel);
		chb.setText(Html.fromHtml(htmlText));
		chb.setMovementMethod(LinkMovementMethod.getInstance());
		chb.setEnabled(true);
		chb.postInvalidate();
		
		if(checkBoxTerms != null){
			checkBoxTerms.setEnabled(true);
		}
		
		
	}
	
	
	// Players from Insiders countries must pass the Insiders login check before continuing
	protected void authenticateInsiders(Player player) {
		// Players outside InsidersUtils countries skip the check, close any open dialog and move
		// on at once.
		boolean isInsidersCountry = InsidersUtils.isInsidersCountry(player.country_name); 
		if (isInsidersCountry) {
			insidersShowPendingLoginAlert();
			// The result string is parsed by InsidersActionResult.fromJsonString. A null parse, an
			// unsuccessful result or onError all lead to insidersShowLoginErrorAlert, while
			// success closes the pending dialog and continues.
			InsidersUtils.checkLoginAuthentication(player.email, player.country_name, new InsidersActionListener() {
				@Override
				public void onResult(String result) {					
					InsidersActionResult pars = InsidersActionResult.fromJsonString(result);
					if (pars != null) {
						if (!pars.isSuccess()) {
							insidersShowLoginErrorAlert();
						} else {
							cancelAlertDialog();
							goToNextActivity();
						}
					} else {
						insidersShowLoginErrorAlert();
					}
				}
				
				@Override
				public void onError() {
					insidersShowLoginErrorAlert();
				}
			});
		} else {
			cancelAlertDialog();
			goToNextActivity();
		}
	}
	
	/**
	 * Shows a non-cancelable dialog with no buttons while the check runs. It stays open until
	 * cancelAlertDialog runs or another alert replaces it.
	 */
	protected void insidersShowPendingLoginAlert() {
		cancelAlertDialog();
		
        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setMessage("Login...");
        bld.setTitle("Motorola Insiders");
        bld.setCancelable(false);
        
        alertDialog = bld.create();
        alertDialog.show();
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);		
	}
	
	/**
	 * Cancels whichever dialog alertDialog last held. The field keeps its reference after the
	 * cancel.
	 */
	protected void cancelAlertDialog() {
		if (alertDialog != null) {
			alertDialog.cancel();
		}
	}
	
	protected void insidersShowLoginErrorAlert() {
		cancelAlertDialog();
		
        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setMessage("Authentication error.");
        bld.setTitle("Motorola Insiders");
        bld.setCancelable(false);
        bld.setPositiveButton(android.R.string.ok, new OnClickListener() {			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        
        alertDialog = bld.create();
        alertDialog.show();
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
	}
	
	
	@SuppressWarnings("serial")
	private void prepareCommunityrSpinner() {
		// Builds the community spinner with the same hint-entry adapter, loads the community
		// names, m5apis and insiders-key arrays, and then hides the spinner. setFromPlayer can
		// still select the player's community in it.
		spinnerCommunity = (Spinner)view.findViewById(R.id.spinnerCommunity);
		
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.row_carrier) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View v = super.getView(position, convertView, parent);
				if (position == getCount()) {					
					((TextView)v.findViewById(R.id.textView1)).setTextColor(0xffaaaaaa);
				} else {
					((TextView)v.findViewById(R.id.textView1)).setTextColor(0xff000000);
				}
				return v;
			}
			
			@Override
			public View getDropDownView(int position, View convertView,	ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				return v;
			}
			
			@Override
			public int getCount() {
				return super.getCount()-1;
			}
		};
		communityNames = getResources().getStringArray(R.array.community_names);
		m5apis = getResources().getStringArray(R.array.community_m5apis);
		insidersKeys= getResources().getStringArray(R.array.community_insiders_keys);
		for (String str : communityNames) {
			adapter.add(str);
		}
		adapter.add(getResources().getString(R.string.login_community));
		adapter.setDropDownViewResource(R.layout.row_carrier_drop);
		spinnerCommunity.setAdapter(adapter);
		spinnerCommunity.post(new Runnable() {			
			@Override
			public void run() {
				spinnerCommunity.setSelection(adapter.getCount());
			}
		});
		
		spinnerCommunity.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				spinner.postInvalidate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				spinnerCommunity.postInvalidate();
			}
		});
		
		spinnerCommunity.setVisibility(View.GONE);
	}
	
	
}
