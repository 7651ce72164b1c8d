/*
 * Supplies one row per bridge configuration to an adapter view. Each row shows a 1-based label,
 * the bridge's IP address, an icon chosen by model, and a border shown only on the last row. Rows
 * are recycled, and each view's looked-up children are cached in a holder stored as the view's
 * tag.
 */
package philips.hue.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.philips.hue.R;

import java.util.List;

import philips.hue.model.BridgeConfiguration;

public class BridgeListAdapter extends BaseAdapter {
  private LayoutInflater inflater;
  /**
   * getCount and getView read this list directly, so it must be non-null; the adapter keeps the
   * caller's list object rather than a copy.
   */
  private List<BridgeConfiguration> bridges;

  public BridgeListAdapter(Context context, List<BridgeConfiguration> aBridges) {
    this.inflater = LayoutInflater.from(context);
    this.bridges = aBridges;
  }

  /**
   * Replaces the list and notifies observers so the visible rows are rebuilt from it.
   */
  public void setBridges(List<BridgeConfiguration> bridges) {
    this.bridges = bridges;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return bridges.size();
  }

  @Override
  public Object getItem(int position) {
    return bridges.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  private class ViewHolder {
    private TextView ipText;
    private TextView macText;
    private ImageView icon;
    private View border;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // On a row's first use, inflate it and look up its children once; a recycled view reuses the
    // holder from its tag.
    if (convertView == null) {
      convertView = this.inflater.inflate(R.layout.selectbridge_item, null);

      holder = new ViewHolder();
      holder.ipText = convertView.findViewById(R.id.bridge_ip);
      holder.macText = convertView.findViewById(R.id.bridge_mac);
      holder.border = convertView.findViewById(R.id.view_border);
      holder.icon = convertView.findViewById(R.id.imageView2);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Position 0 reads "Bridge 1"; the second text view carries the IP address.
    holder.ipText.setText("Bridge " + (position + 1));
    holder.macText.setText(bridges.get(position).getIpAddress());

    // With three bridges, only position 2 shows the border.
    if (position == bridges.size() - 1) {
      holder.border.setVisibility(View.VISIBLE);
    } else {
      holder.border.setVisibility(View.GONE);
    }

    // A null model falls back to the first-generation icon, and so does any model other than
    // BRIDGE_GEN2, through the default branch.
    switch (bridges.get(position).getModelId() == null ? BridgeConfiguration.BridgeModel.BRIDGE_GEN1 : bridges.get(position).getModelId()) {
      case BRIDGE_GEN1:
        holder.icon.setImageResource(R.drawable.bridge_icon);
        break;
      case BRIDGE_GEN2:
        holder.icon.setImageResource(R.drawable.bridge_icon_v2);
        break;
      default:
        holder.icon.setImageResource(R.drawable.bridge_icon);
        break;
    }

    return convertView;
  }
}
