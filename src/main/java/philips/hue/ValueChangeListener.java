package philips.hue;

/**
 * Listener which notifies value change of a light or group
 */
public interface ValueChangeListener {

  // power on/off
  void onPowerChanged(int lightId, boolean power);

  // brightness changed
  void onBrightnessChanged(int lightId, int brightness, boolean power);

  // color
  void onColorChanged(int hue, int sat, int bri, boolean power);
}
