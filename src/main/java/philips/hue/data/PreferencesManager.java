package philips.hue.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import philips.hue.BaseApplication;
import philips.hue.api2.PowerResetRules;
import philips.hue.model.LightState;
import philips.hue.model.Rule;

/**
 * Lazily created singleton over two preference files: the main one, and a connection file that
 * holds the MAC-to-username map.
 */
public class PreferencesManager {
  private static PreferencesManager instance = null;

  private SharedPreferences preferences = null;
  private SharedPreferences connectionPreferences = null;
  private SharedPreferences.Editor editor = null;

  @SuppressLint("CommitPrefEdits")
  private PreferencesManager() {
    Context context = BaseApplication.getInstance().getApplicationContext();

    this.preferences = context.getSharedPreferences("HueSharedPrefs", Context.MODE_PRIVATE);
    this.connectionPreferences = context.getSharedPreferences("HueBridgeConnectionSharedPrefs", Context.MODE_PRIVATE);

    // One long-lived editor is shared by several setters. Puts made on it are written by whichever
    // later call on it runs commit() or apply().
    editor = preferences.edit();
  }

  public static PreferencesManager getInstance() {
    if (instance == null) {
      instance = new PreferencesManager();
    }

    return instance;
  }

  /**
   * Remove all the values stored in the main preferences
   */
  public void clearAll() {
    // Clears only the main file; the MAC-to-username map in the connection file is kept. commit()
    // writes synchronously.
    editor.clear().commit();
  }

  /**
   * Save the preset's brightness
   */
  public void savePresetBrightness(int bri) {
    // Read-modify-write of the whole stored preset, so the other fields keep their values.
    LightState presetState = getPreset();
    presetState.setBrightness(bri);

    savePreset(presetState);
  }

  /**
   * Save the preset's color temperature
   */
  public void savePresetCt(Integer ct) {
    LightState presetState = getPreset();
    // Setting a color temperature clears xy, and savePresetXy clears ct, so the stored preset
    // carries only one color mode.
    presetState.setCt(ct);
    presetState.setXy(null);

    savePreset(presetState);
  }

  /**
   * Save the preset's color temperature and brightness values
   */
  public void savePresetCtAndBrightness(Integer ct, Integer bri) {
    LightState presetState = getPreset();
    presetState.setCt(ct);
    presetState.setXy(null);
    presetState.setBrightness(bri);

    savePreset(presetState);
  }

  /**
   * Save an integer value in the preferences
   */
  public void saveInt(String key, int val) {
    editor.putInt(key, val).apply();
  }

  /**
   * Save the username - MAC address correspondence
   */
  public void saveUsernameForMac(String macAddress, String username) {
    Map<String, String> usernameMacAddressMap = getUsernameMacAddressMap();
    // Keys are lower-cased here and in getUsernameForMac, so lookups ignore MAC case.
    usernameMacAddressMap.put(macAddress.toLowerCase(), username);

    // The whole map is rewritten as one JSON string on every save.
    connectionPreferences.edit().putString("UsernameMacAddressMapKey",
        new Gson().toJson(usernameMacAddressMap)).apply();
  }

  /**
   * Save a boolean value in the preferences
   */
  public void saveBoolean(String key, boolean value) {
    editor.putBoolean(key, value).apply();
  }

  /**
   * Save the preset's XY values
   */
  public void savePresetXy(List<Float> xy) {
    LightState presetState = getPreset();
    presetState.setXy(xy);
    presetState.setCt(null);

    savePreset(presetState);
  }

  public void setPowerResetEnabledState(Rule.RuleStatus enabledState) {
    // Only ENABLED stores true; every other status stores false.
    if (enabledState == Rule.RuleStatus.ENABLED) {
      saveBoolean("power_reset_feature_enabled_key", true);
    } else {
      saveBoolean("power_reset_feature_enabled_key", false);
    }
  }

  /**
   * Save the power reset preset in the preferences
   */
  public void savePreset(LightState lightState) {
    preferences.edit().putString("PowerResetCustomPreset", new Gson().toJson(lightState)).apply();
  }

  /**
   * Save the power reset feature type (payload)
   */
  public void savePowerResetFeatureType(PowerResetRules.PowerResetMode mode) {
    // Stored as the enum ordinal, so reordering or inserting PowerResetMode constants changes what
    // stored values mean.
    saveInt("power_reset_feature_type_key", mode.ordinal());
  }

  /**
   * @param isGen2 true if the bridge with the last saved IP address is gen2
   */
  public void setBridgeGen2(boolean isGen2) {

    // commit() writes synchronously, unlike the setters that use apply().
    editor.putBoolean("IsBridgeGen2", isGen2);
    editor.commit();
  }


  /**
   * @param username the username with which we last connected successfully
   * @return true if operation succeeded
   */
  public boolean saveLastConnectedUsername(String username) {

    // Returns the result of commit(), which is false when the write to storage failed.
    editor.putString("LastConnectedUsername", username);
    return editor.commit();
  }

  /**
   * Set the preset's state as ON (true) or OFF (false)
   */
  public void setPresetOn(boolean on) {
    LightState presetState = getPreset();
    presetState.setOn(on);

    savePreset(presetState);
  }

  /**
   * @param ipAddress the IP address of the bridge which last successful authentication was made
   * @return true if operation succeeded
   */
  public boolean saveLastConnectedIp(String ipAddress) {

    editor.putString("LastConnectedIP", ipAddress);
    return editor.commit();
  }

  /**
   * @return the stored boolean value denoted by key, defaultValue if not found
   */
  public boolean getBoolean(String key, boolean defaultValue) {

    return preferences.getBoolean(key, defaultValue);
  }

  /**
   * @return the username with which we last connected, empty if not found
   */
  public String getLastConnectedUsername() {
    return preferences.getString("LastConnectedUsername", "");
  }

  /**
   * @return the username with which we last connected, empty if not found
   */
  public String getUsername() {
    return preferences.getString("LastConnectedUsername", "");
  }

  /**
   * Set the power reset feature enabled/disabled
   */
  public void setPowerResetFeatureEnabled(boolean enabled) {
    saveBoolean("power_reset_feature_enabled_key", enabled);
  }

  /**
   * Save the lower-cased MAC address of the bridge which was last connected
   *
   * @return true if operation succeeded
   */
  public boolean saveLastConnectedMacAddress(String macAddress) {
    editor.putString("LastConnectedMacAddressKey", macAddress.toLowerCase());
    return editor.commit();
  }

  /**
   * @param key the preference key
   * @return the stored integer mapped value denoted by key, 0 if not found
   */
  public int getInt(String key) {
    return preferences.getInt(key, 0);
  }

  /**
   * Set a pending delete power reset request in the preferences
   */
  public void setDeletePowerReset(boolean toDelete) {
    preferences.edit().putBoolean("deletePowerReset", toDelete).apply();
  }

  /**
   * @return the IP address of the bridge which was last connected, empty if not found
   */
  public String getLastConnectedIp() {
    return preferences.getString("LastConnectedIP", "");
  }

  /**
   * @return the lower-cased MAC address of the bridge which was last connected, empty if not found
   */
  public String getLastConnectedMacAddress() {
    // Lower-cased again on read, so a value stored in another case still comes back lower-case.
    return preferences.getString("LastConnectedMacAddressKey", "")
        .toLowerCase();
  }

  /**
   * Save the power reset sensor's identifier in the preferences
   */
  public void setPowerResetSensorId(String sensorId) {
    editor.putString("PowerResetSensorIdKey", sensorId).apply();
  }

  /**
   * @return the power reset sensor identifier or null if not found
   */
  public String getPowerResetSensorId() {
    return preferences.getString("PowerResetSensorIdKey", null);
  }

  /**
   * Save the power reset "last state" scene identifier
   */
  public void setPowerResetLastStateSceneId(String sceneId) {
    editor.putString("PowerResetLastStateSceneIdKey", sceneId).commit();
  }

  /**
   * @return the power reset "last state" scene identifier or null if not found
   */
  public String getPowerResetLastStateSceneId() {
    return preferences.getString("PowerResetLastStateSceneIdKey", null);
  }

  /**
   * Save the power reset "startup color" scene identifier
   */
  public void setPowerResetStartupColorSceneId(String sceneId) {
    editor.putString("PowerResetStartupColorSceneIdKey", sceneId).apply();
  }

  /**
   * @return the power reset "startup color" scene identifier or null if not found
   */
  public String getPowerResetStartupColorSceneId() {
    return preferences.getString("PowerResetStartupColorSceneIdKey", null);
  }

  /**
   * @return the username for the given MAC address if it exists, null otherwise
   */
  public String getUsernameForMac(final String macAddress) {
    String macAddressLowerCase = macAddress.toLowerCase();
    Map<String, String> usernameMacAddressMap = getUsernameMacAddressMap();

    String usernameForMac;
    if (usernameMacAddressMap.containsKey(macAddressLowerCase)) {
      usernameForMac = usernameMacAddressMap.get(macAddressLowerCase);
    } else {
      usernameForMac = null;
    }

    return usernameForMac;
  }

  /**
   * @return LightState object containing the current preset
   */
  public LightState getPreset() {
    LightState presetState;

    // A missing or empty preset yields a default: on, brightness 255, xy 0.5/0.5. That default is
    // not stored until a setter saves it.
    String presetJson = preferences.getString("PowerResetCustomPreset", null);

    if (!TextUtils.isEmpty(presetJson)) {
      presetState = new Gson().fromJson(presetJson, LightState.class);
    } else {
      presetState = new LightState();
      presetState.setOn(true);
      presetState.setBrightness(255);
      List<Float> xy = new ArrayList<>();
      xy.add(0.5f);
      xy.add(0.5f);
      presetState.setXy(xy);
    }

    return presetState;
  }

  /**
   * @return the power reset feature type (payload)
   */
  public PowerResetRules.PowerResetMode getPowerResetFeatureType() {
    // With nothing stored, getInt returns 0 and the first PowerResetMode is chosen. A stored value
    // past the end of values() throws.
    return PowerResetRules.PowerResetMode.values()[getInt("power_reset_feature_type_key")];
  }

  /**
   * @return true if the power reset feature is enabled
   */
  public boolean isPowerResetFeatureEnabled() {
    // Defaults to enabled when never set.
    return getBoolean("power_reset_feature_enabled_key", true);
  }

  /**
   * @return true if the pending power reset deletion flag is flagged to true
   */
  public boolean isDeletePowerReset() {
    return preferences.getBoolean("deletePowerReset", false);
  }

  /**
   * @return true if the power reset settings are marked verified, false if not found. The user
   * deleting power reset marks them so: start-up then leaves the bridge alone until the power
   * switch sets power reset up again.
   */
  public boolean isPowerResetVerified() {
    return getBoolean("deletePowerReset", false);
  }

  /**
   * @return the whole usernameMacAddressMap as a map of MAC address as key and username as value
   */
  public Map<String, String> getUsernameMacAddressMap() {
    // A missing or empty map yields a new empty HashMap, so callers can put into the result.
    // Changes persist only through saveUsernameForMac.
    String usernameMacAddressMapString = connectionPreferences.getString("UsernameMacAddressMapKey", "");

    Map<String, String> usernameMacAddressMap;
    if (!TextUtils.isEmpty(usernameMacAddressMapString)) {
      Type type = new TypeToken<Map<String, String>>() {
      }.getType();
      usernameMacAddressMap = new Gson().fromJson(usernameMacAddressMapString, type);
    } else {
      usernameMacAddressMap = new HashMap<>();
    }

    return usernameMacAddressMap;
  }
}
