/*
 * A RecyclerView adapter that inflates item_login_device for each DeviceLoginDetailModel and fills
 * three text views from the model's time, device name and IP. The model decides which rows show
 * the day header. The adapter only formats the time it is given. The list is held by reference and
 * may be null.
 */
package com.fentalor.stock.module.user.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.yx.basic.model.http.api.user.response.DeviceLoginBlogResponse.DeviceLoginDetailModel;

import java.util.List;

/**
 * Login history rows: the day ("yyyy/MM/dd") above the first login of each day, then the device,
 * time and address of each login.
 */
public class LoginDeviceHistoryAdapter extends RecyclerView.Adapter<LoginDeviceHistoryAdapter.Holder> {

    private final Activity activity;
    private List<DeviceLoginDetailModel> list;

    public LoginDeviceHistoryAdapter(Activity activity, List<DeviceLoginDetailModel> list) {
        this.activity = activity;
        this.list = list;
    }

    /**
     * This swaps the reference only, so the caller must still call a RecyclerView notify method
     * before the rows redraw.
     */
    public void updateData(List<DeviceLoginDetailModel> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_login_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DeviceLoginDetailModel item = list.get(position);
        // A missing create time becomes "--", and that placeholder then feeds both the day header
        // and the time line.
        String time = item.getCreateTime() == null ? "--" : item.getCreateTime();
        // The adapter does not compare neighbouring rows here: each model carries its own
        // isShowDateTitle flag.
        holder.dateTitle.setVisibility(item.isShowDateTitle() ? View.VISIBLE : View.GONE);
        // The header takes the first ten characters with dashes turned to slashes, so "YYYY-MM-DD
        // hh:mm" shows as "YYYY/MM/DD". A shorter value, such as "--", is shown whole.
        holder.dateTitle.setText(time.length() >= 10 ? time.substring(0, 10).replace('-', '/') : time);
        holder.device.setText(item.getDeviceName());
        // When an IP is present it follows the time after two spaces. A null IP leaves the time
        // alone.
        holder.time.setText(item.getIp() == null ? time : time + "  " + item.getIp());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView dateTitle;
        final TextView device;
        final TextView time;

        Holder(View view) {
            super(view);
            dateTitle = view.findViewById(R.id.tv_date_title);
            device = view.findViewById(R.id.tv_device);
            time = view.findViewById(R.id.tv_time);
        }
    }
}
