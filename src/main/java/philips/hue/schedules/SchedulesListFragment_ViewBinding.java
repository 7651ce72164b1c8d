/*
 * Binds SchedulesListFragment's views: the constructor finds each required view in the inflated
 * source, casts it into the fragment's fields and attaches debounced click listeners, which call
 * onClick for the add button and onViewClicked for the other-schedules row. unbind reverses this
 * by clearing those fields and listeners, and it can run only once for a binding.
 */
package philips.hue.schedules;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.philips.hue.R;

public class SchedulesListFragment_ViewBinding implements Unbinder {
    private SchedulesListFragment target;
    /**
     * The two clickable views are held here only so that unbind can detach their listeners; the
     * fragment's typed fields are cleared separately.
     */
    private View floatAddButtonView;
    private View otherSchedulesView;

    /**
     * Each lookup throws if its id is missing from source, naming the field in the message, so the
     * layout must contain all seven ids used here.
     */
    public SchedulesListFragment_ViewBinding(final SchedulesListFragment target, View source) {
        this.target = target;
        target.mSchedulesRv = Utils.findRequiredViewAsType(source, R.id.rv_schedules, "field 'mSchedulesRv'", RecyclerView.class);
        target.mNoBridgeTv = Utils.findRequiredViewAsType(source, R.id.tv_no_bridge, "field 'mNoBridgeTv'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.float_add_button, "field 'mFloatAddButton' and method 'onClick'");
        target.mFloatAddButton = Utils.castView(view, R.id.float_add_button, "field 'mFloatAddButton'", FloatingActionButton.class);
        this.floatAddButtonView = view;
        // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a
        // double tap calls target.onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick();
            }
        });
        target.mSwipeToRefresh = Utils.findRequiredViewAsType(source, R.id.swiperefresh, "field 'mSwipeToRefresh'", SwipeRefreshLayout.class);
        target.tvNoSchedule = Utils.findRequiredViewAsType(source, R.id.tv_no_schedule, "field 'tvNoSchedule'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_other_schedules, "field 'llOtherSchedules' and method 'onViewClicked'");
        target.llOtherSchedules = Utils.castView(view, R.id.ll_other_schedules, "field 'llOtherSchedules'", LinearLayout.class);
        this.otherSchedulesView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked();
            }
        });
        target.separatorView = Utils.findRequiredView(source, R.id.separator_other_schedule, "field 'separatorView'");
    }

    @Override
    public void unbind() {
        // target is nulled first, so a second call takes the else branch and throws rather than
        // clearing the fields twice.
        SchedulesListFragment target = this.target;
        if (target != null) {
            this.target = null;
            target.mSchedulesRv = null;
            target.mNoBridgeTv = null;
            target.mFloatAddButton = null;
            target.mSwipeToRefresh = null;
            target.tvNoSchedule = null;
            target.llOtherSchedules = null;
            target.separatorView = null;
            this.floatAddButtonView.setOnClickListener(null);
            this.floatAddButtonView = null;
            this.otherSchedulesView.setOnClickListener(null);
            this.otherSchedulesView = null;
        } else {
            throw new IllegalStateException("Bindings already cleared.");
        }
    }
}
