/*
 * Shows the user's profile from default SharedPreferences and lets it be edited and sent to a
 * server. Each field has a TextView and an EditText, and showEditMode and showViewMode swap which
 * set is visible. Update reads the inputs into the newPassword, newName, newAddress and newGender
 * fields and runs UpdateProfileTask, which posts them with the stored uid as JSON. On success
 * those fields are written back to prefs, and onPostExecute rebinds the views so the text shows
 * the current stored values.
 */
package com.valsanex.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valsanex.AppUtils;
import com.valsanex.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

	TextView usernameText, passwordText, nameText, emailText,
	addressText, genderText, memberSinceText;
	Button editButton, updateButton, closeButton;
	EditText usernameInput, passwordInput, nameInput, emailInput,
	addressInput, genderInput;
	private ProgressDialog progressDialog;
	/**
	 * Static, so other classes can reach them; onCreateView assigns them before bindViews reads
	 * them.
	 */
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;
	/**
	 * Carry the submitted values from the click handler to UpdateProfileTask, which writes them to
	 * prefs after a successful reply.
	 */
	String newPassword, newName, newAddress, newGender;
	Context context;

	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState)
	  {
	    View V = inflater.inflate(R.layout.profile, container, false);
	    context = getActivity().getBaseContext();
	    prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefsEditor = prefs.edit();
		// Must run before the listeners are set, since it assigns the button fields.
		bindViews(V);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEditMode();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showViewMode();
			}
		});

		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches back to view mode first; the hidden inputs still hold their text, which
				// is read next.
				showViewMode();
				newPassword = passwordInput.getText().toString();
				newName = nameInput.getText().toString();
				newAddress = addressInput.getText().toString();
				newGender = genderInput.getText().toString();
				// Argument order is fixed: password, name, address, gender, then uid as a string,
				// read by updateProfile as args[0] to args[4]; a missing uid is sent as "0".
				new UpdateProfileTask().execute(newPassword, newName, newAddress, newGender,
						String.valueOf(prefs.getInt("uid", 0)));
			}
		});
	    return V;
	  }

	public void showEditMode()
	{
		usernameText.setVisibility(View.GONE);
		passwordText.setVisibility(View.GONE);
		nameText.setVisibility(View.GONE);
		emailText.setVisibility(View.GONE);
		addressText.setVisibility(View.GONE);
		genderText.setVisibility(View.GONE);
		usernameInput.setVisibility(View.VISIBLE);
		passwordInput.setVisibility(View.VISIBLE);
		nameInput.setVisibility(View.VISIBLE);
		emailInput.setVisibility(View.VISIBLE);
		addressInput.setVisibility(View.VISIBLE);
		genderInput.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.VISIBLE);
		updateButton.setVisibility(View.VISIBLE);
		editButton.setVisibility(View.GONE);

		//disable username and email
		if(!prefs.getString("usernumber", "").equals(""))
		usernameInput.setEnabled(false);
		// Only the username disable above depends on a stored usernumber; the email input is
		// disabled on every call.
		emailInput.setEnabled(false);
	}

	public void bindViews(View V)
	{
		usernameText = (TextView) V.findViewById(R.id.tv_pro_username);
		passwordText = (TextView) V.findViewById(R.id.tv_pro_password);
		nameText = (TextView) V.findViewById(R.id.tv_pro_name);
		emailText = (TextView) V.findViewById(R.id.tv_pro_email);
		addressText = (TextView) V.findViewById(R.id.tv_pro_address);
		genderText = (TextView) V.findViewById(R.id.tv_pro_gender);
		memberSinceText = (TextView) V.findViewById(R.id.tv_user_since);

		// Missing keys show as empty text; the inputs below are seeded from the same keys so edit
		// mode starts from the stored values.
		usernameText.setText(prefs.getString("usernumber", ""));
		passwordText.setText(prefs.getString("password", ""));
		nameText.setText(prefs.getString("name", ""));
		emailText.setText(prefs.getString("email", ""));
		addressText.setText(prefs.getString("address", ""));
		genderText.setText(prefs.getString("gender", ""));
		memberSinceText.setText(prefs.getString("created_on", ""));

		editButton = (Button) V.findViewById(R.id.btn_edit_profile);
		closeButton = (Button) V.findViewById(R.id.btn_close);
		updateButton = (Button) V.findViewById(R.id.btn_update);
		usernameInput = (EditText) V.findViewById(R.id.et_pro_username);
		passwordInput = (EditText) V.findViewById(R.id.et_pro_password);
		nameInput = (EditText) V.findViewById(R.id.et_pro_name);
		emailInput = (EditText) V.findViewById(R.id.et_pro_email);
		addressInput = (EditText) V.findViewById(R.id.et_pro_address);
		genderInput = (EditText) V.findViewById(R.id.et_pro_gender);

		usernameInput.setText(prefs.getString("usernumber", ""));
		passwordInput.setText(prefs.getString("password", ""));
		nameInput.setText(prefs.getString("name", ""));
		emailInput.setText(prefs.getString("email", ""));
		addressInput.setText(prefs.getString("address", ""));
		genderInput.setText(prefs.getString("gender", ""));
	}

	public void showViewMode()
	{
		usernameInput.setVisibility(View.GONE);
		passwordInput.setVisibility(View.GONE);
		nameInput.setVisibility(View.GONE);
		emailInput.setVisibility(View.GONE);
		addressInput.setVisibility(View.GONE);
		genderInput.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
		updateButton.setVisibility(View.GONE);
		editButton.setVisibility(View.VISIBLE);
		usernameText.setVisibility(View.VISIBLE);
		passwordText.setVisibility(View.VISIBLE);
		nameText.setVisibility(View.VISIBLE);
		emailText.setVisibility(View.VISIBLE);
		addressText.setVisibility(View.VISIBLE);
		genderText.setVisibility(View.VISIBLE);
	}

	class UpdateProfileTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread before the request starts; setCancelable lets the back key
			// close the dialog, but the task keeps running.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Updating..");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();				
		}

		@Override
		protected String doInBackground(String... args) {
			// Runs off the UI thread; the result is unused, as updateProfile returns null.
			return updateProfile(args);
		}

		protected String updateProfile(String...args) {
			// The keys take their values from args in the order the update click passes them.
			JSONObject params = new JSONObject();
			try {
				params.put("password", args[0]);	
				params.put("name", args[1]);
				params.put("address", args[2]);	
				params.put("gender", args[3]);	
				params.put("uid", args[4]);			
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The reply must carry an integer success field: 1 saves the new values, 2 shows "Try
			// Later.", and any other value changes nothing; a missing field raises JSONException,
			// which is caught below.
			JSONObject json = AppUtils.jsonRequester.makeHttpRequest("http://gameapp.example/api/update_user.php", "POST", params);

			try {
				Log.d("Create Response", json.toString());
				int success = json.getInt("success");
				if (success == 1) {						
					// Saves the fields set by the click handler, which match what was sent; each
					// key goes through its own editor.
					prefs.edit().putString("password", newPassword).apply();
					prefs.edit().putString("name", newName).apply();
					prefs.edit().putString("address", newAddress).apply();
					prefs.edit().putString("gender", newGender).apply();
				} else if(success == 2){
					// Toasts must be shown on the UI thread, so the message is posted there from
					// this background method.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getActivity(), "Try Later.", Toast.LENGTH_LONG).show();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void dismissProgress(String result) {
			progressDialog.dismiss();
			// Rebinding reloads every text from prefs, so saved values appear after success and
			// the old ones stay after failure.
			bindViews(getView());
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgress(result);
		}
	}
}
