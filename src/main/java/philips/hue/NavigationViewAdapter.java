package philips.hue;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.philips.hue.R;

import java.util.List;

/**
 * RecyclerView adapter for the drawer menu. Each position maps to a view type: 0 is the header, 5
 * is the divider line, and every other position is an item row. Only item rows are bound: each
 * takes its text from titles and its icon from icons at the same index, and reports clicks with
 * that position to the ItemClickListener.
 */
public class NavigationViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private List<String> titles;
  /**
   * Drawable resource IDs read by position; the array needs an entry for every item position in
   * titles.
   */
  private Integer[] icons;
  private ItemClickListener listener;

  NavigationViewAdapter(List<String> titles, Integer[] icons, ItemClickListener listener) {
    this.titles = titles;
    this.icons = icons;
    this.listener = listener;
  }

  private boolean isHeaderPosition(int position) {
    return position == 0;
  }

  private boolean isDividerPosition(int position) {
    return position == 5;
  }

  @Override public int getItemCount() {
    return titles.size();
  }

  @Override public int getItemViewType(int position) {
    // For example, position 0 gives 0 (header), position 5 gives 2 (divider) and position 3 gives
    // 1 (item).
    return isHeaderPosition(position) ? 0 : isDividerPosition(position) ? 2 : 1;
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder.getItemViewType() == 1) {
      ((ItemViewHolder) holder).bind(position);
    }
  }

  /**
   * Returns null for any type other than 0, 1 or 2; getItemViewType produces only those three.
   */
  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder = null;
    if (viewType == 1) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_row_drawer, parent, false);
      viewHolder = new ItemViewHolder(view);
    } else if (viewType == 0) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.nav_header_base_drawer, parent, false);
      viewHolder = new HeaderViewHolder(view);
    } else if (viewType == 2) {
      View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.item_line, parent, false);
      viewHolder = new LineViewHolder(view);
    }

    return viewHolder;
  }

  public interface ItemClickListener {
    void onItemClick(int position);
  }

  public class ItemViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.ll_main_layout) LinearLayout llMainLayout;
    @BindView(R.id.iv_icon) ImageView imageView;
    @BindView(R.id.tv_title) TextView title;

    public ItemViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    public void bind(final int position) {
      title.setText(titles.get(position));
      imageView.setImageResource(icons[position]);
      // The lambda keeps the position passed in at bind time.
      llMainLayout.setOnClickListener(view -> listener.onItemClick(position));
    }
  }

  public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public HeaderViewHolder(View itemView) {
      super(itemView);
    }
  }

  public class LineViewHolder extends RecyclerView.ViewHolder {
    public LineViewHolder(View itemView) {
      super(itemView);
    }
  }
}
