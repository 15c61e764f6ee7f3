/*
 * Wraps one private SharedPreferences file holding the app's login, licence, device and server
 * settings as typed getters and setters. Every setter writes through a single Editor created in
 * the constructor and commits at once, so the value is written before the setter returns. Getters
 * supply their own defaults when a key is absent, and these differ by field: empty string, null,
 * true, false or a fixed text.
 */
package com.melvinia.onlineshield.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvinia.onlineshield.communication.ServerCountry;

public class AppPreferences {

	public final static String PREFERENCES_FILE = "preferences.conf";
	private final static String LOGIN_ON_START = "login_on_start";
	private final static String KEY_FIRST_RUN = "first_run";
	private final static String KEY_LICENCE_ID = "licence_id";
	public final static String CLIENT_UUID = "client_uuid";
	private final static String KEY_CERTIFICATE_ID = "certificate_id";
	private final static String KEY_SERIAL_NUMBER = "serial_number";
	private final static String USERNAME = "username";

	public final static String CONNECTION_STATE = "connection_state";

	public final static String KEY_SERVER_COUNTRY = "server_country";

	/**
	 * Both handles are made once per instance; every setter reuses the same editor, and each
	 * commit writes whatever changes it holds.
	 */
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;

	private static final String DEVICE_ID = "device_id";
	private static final String SOURCE_ID = "source_id";
	private static final String RADIUS_USERNAME = "radius_username";
	private static final String RADIUS_PASSWORD = "radius_password";
	private static final String API_USER = "api_user";
	private static final String USER_LOGGED = "logged";

	public AppPreferences(Context context) {
		// MODE_PRIVATE limits the file to this app; every instance opened on PREFERENCES_FILE
		// reads and writes the same keys.
		mPrefs = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
		mEditor = mPrefs.edit();
	}

	public void setFirstRun(boolean firstRun) {
		// commit() writes synchronously, and its boolean result is discarded, so the caller never
		// learns whether the write succeeded.
		mEditor.putBoolean(KEY_FIRST_RUN, firstRun).commit();
	}

	public boolean getFirstRun() {
		// Defaults to true, so a fresh install reports a first run until setFirstRun(false) is
		// stored.
		return mPrefs.getBoolean(KEY_FIRST_RUN, true);
	}

	public void setLicenceId(String licenceId) {
		mEditor.putString(KEY_LICENCE_ID, licenceId).commit();
	}

	public void setState(final int state) {
		// The class offers no getter for this value; it can only be read through the public
		// CONNECTION_STATE key.
		mEditor.putInt(CONNECTION_STATE, state).commit();
	}

	public String getLicenceId() {
		return mPrefs.getString(KEY_LICENCE_ID, "");
	}

	public void setCertificateId(String certificateId) {
		mEditor.putString(KEY_CERTIFICATE_ID, certificateId).commit();
	}

	public String getCertificateId() {
		// Unlike the licence ID and serial number, which default to an empty string, this returns
		// null when never set.
		return mPrefs.getString(KEY_CERTIFICATE_ID, null);
	}

	public void setServerCountry(ServerCountry serverCountry) {
		// Only the country's code is stored, so serverCountry must not be null, or getCode()
		// throws.
		mEditor.putString(KEY_SERVER_COUNTRY, serverCountry.getCode()).commit();
	}

	public ServerCountry getServerCountry() {
		// With nothing stored, the code DE is passed to ServerCountry.fromCode, so a fresh install
		// maps to whatever country that code resolves to.
		return ServerCountry.fromCode(mPrefs.getString(KEY_SERVER_COUNTRY, "DE"));
	}

	public void setSerialNumber(final String serialNumber) {
		mEditor.putString(KEY_SERIAL_NUMBER, serialNumber).commit();
	}

	public String getSerialNumber() {
		return mPrefs.getString(KEY_SERIAL_NUMBER, "");
	}

	public void setClientUuid(String uuid) {
		mEditor.putString(CLIENT_UUID, uuid).commit();
	}

	public String getClientUuid() {
		return mPrefs.getString(CLIENT_UUID, null);
	}

	public void setDeviceId(String deviceId) {
		mEditor.putString(DEVICE_ID, deviceId).commit();
	}

	public String getDeviceId() {
		return mPrefs.getString(DEVICE_ID, null);
	}

	public void setSourceId(String sourceId) {
		mEditor.putString(SOURCE_ID, sourceId).commit();
	}

	public String getSourceId() {
		return mPrefs.getString(SOURCE_ID, null);
	}

	public void setRadiusUsername(String username) {
		mEditor.putString(RADIUS_USERNAME, username).commit();
	}

	public String getRadiusUsername() {
		return mPrefs.getString(RADIUS_USERNAME, null);
	}

	public void setRadiusPassword(String password) {
		mEditor.putString(RADIUS_PASSWORD, password).commit();
	}

	public String getRadiusPassword() {
		return mPrefs.getString(RADIUS_PASSWORD, null);
	}

	public void setApiUser(String username) {
		mEditor.putString(API_USER, username).commit();
	}

	public String getApiUser() {
		return mPrefs.getString(API_USER, null);
	}

	public void setUserLogged(boolean userLogged) {
		mEditor.putBoolean(USER_LOGGED, userLogged).commit();
	}

	public boolean isUserLogged() {
		// Defaults to false, so a user counts as logged in only after setUserLogged(true) has been
		// committed.
		return mPrefs.getBoolean(USER_LOGGED, false);
	}

	public void setShowLoginOnStart(boolean showOnStart) {
		mEditor.putBoolean(LOGIN_ON_START, showOnStart).commit();
	}

	public boolean isShowLoginActivity() {
		return mPrefs.getBoolean(LOGIN_ON_START, false);
	}

	public String getUsername() {
		// Falls back to the text myAccount, not null, when no username has been saved.
		return mPrefs.getString(USERNAME, "myAccount");
	}

	public void setUsername(String username) {
		mEditor.putString(USERNAME, username).commit();
	}

}
