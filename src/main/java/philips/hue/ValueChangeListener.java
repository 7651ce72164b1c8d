package philips.hue;

/**
 * Listener which notifies value change of a light or group
 */
public interface ValueChangeListener {

  // a colour picked on the colour map
  void onColorPicked(int color, boolean applyValue);

  // a white picked on the colour temperature map
  void onCtPicked(int color, int ct, boolean applyValue);

  // a recipe: its colour, colour temperature and brightness
  void onColorChanged(int color, int ct, int brightness, boolean applyValue);
}
