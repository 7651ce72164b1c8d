/*
 * Callback contract for passing light on/off, brightness and color-picker requests to an
 * implementer.
 */
package philips.hue.lights;

import philips.hue.model.Light;

public interface LightChangeListener {
  void onStateChanged(String lightId, boolean isOn, Integer brightness);

  void onBrightnessChanged(String lightId, int brightness);

  void showColorPicker(Light light, int color);
}
