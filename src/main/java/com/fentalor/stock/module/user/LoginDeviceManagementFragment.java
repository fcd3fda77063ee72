/*
 * Lists the devices currently logged into the account under a header of the form "online devices
 * (count/max)", and reloads that data on every resume. onCreateView builds the list and shows a
 * "(0/0)" placeholder in the header. loadDevices fetches the device info, wraps the returned array
 * as a list, sorts it newest createTime first, passes it to the adapter, and then refreshes the
 * header. The header reads both deviceList and deviceInfo, so it is refreshed only after both have
 * been set from the same response. The login history button opens LoginDeviceHistoryActivity.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.adapter.LoginDeviceManagementAdapter;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.LoginDeviceInfoResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import observer.ApiObserver;

/**
 * 描述：设备管理
 */
public class LoginDeviceManagementFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private LoginDeviceManagementAdapter adapter;
    /**
     * Replaced on each response by an Arrays.asList view over the server's array. Sorting this
     * fixed-size view writes the new order back into that array.
     */
    private List<LoginDeviceInfoResponse.TokenRespV0Model> deviceList = new ArrayList<>();
    /**
     * Kept from the last response so the header can show its maximum login count.
     */
    private LoginDeviceInfoResponse deviceInfo;

    private UserLoader userLoader = new UserLoader();
    private TextView totalDeviceView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_device_management, container,false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LoginDeviceManagementAdapter(deviceList, getActivity());
        recyclerView.setAdapter(adapter);

        totalDeviceView = rootView.findViewById(R.id.total_device);
        // Placeholder count shown until the first response arrives.
        totalDeviceView.setText(getString(R.string.online_device) + " (0/0)");
        rootView.findViewById(R.id.login_history).setOnClickListener(this::openLoginHistory);
        return rootView;
    }

    private void openLoginHistory(View view) {
        startActivity(new Intent(getActivity(), LoginDeviceHistoryActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the devices after the user returns, for example from
        // the history screen.
        loadDevices();
    }

    private void loadDevices() {
        userLoader.getAllLoginDevice()
                .compose(bindToLifecycle())
                .compose(new WithLoading<>(getActivity()))
                .subscribe(new ApiObserver<BaseResponse<LoginDeviceInfoResponse>>() {
                    @Override
                    public void onNext(BaseResponse<LoginDeviceInfoResponse> resp) {
                        super.onNext(resp);
                        // Only a null payload stops the update. A non-null payload is shown
                        // whatever the response's success flag says.
                        deviceInfo = resp.getData();
                        if (deviceInfo != null) {
                            deviceList = Arrays.asList(deviceInfo.getTokenRespVOList());
                            //按照时间从大往小排
                            sortDeviceList();

                            adapter.updateData(deviceList);
                            adapter.notifyDataSetChanged();

                            // The header text is updated through runOnUiThread, after the list has
                            // been handed to the adapter.
                            getActivity().runOnUiThread(()->{
                                refreshTotalText();
                            });
                        }
                    }
                });
    }

    private void refreshTotalText() {
        // For 2 devices and a maximum of 5, this shows the online_device text followed by "(2/5)".
        totalDeviceView.setText(getString(R.string.online_device) + " ("
                + deviceList.size() + "/" + deviceInfo.getMaxLoginCount() + ")");
    }

    /**
     * Same ordering as the login history: newest createTime first. Unparseable times go after
     * parseable ones (and equal each other), and null times compare equal.
     */
    private void sortDeviceList() {
        // Uses the same comparator as the history screen, applied to device entries.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Collections.sort(deviceList, (o1, o2) -> {
            if (o1.getCreateTime() != null && o2.getCreateTime() != null) {
                Date date1, date2;
                try {
                    date1 = format.parse(o1.getCreateTime());
                } catch (ParseException e) {
                    try { format.parse(o2.getCreateTime()); return 1; } catch (ParseException e2) { return 0; }
                }
                try {
                    date2 = format.parse(o2.getCreateTime());
                } catch (ParseException e) {
                    return -1;
                }
                // Reversed operands give descending order, so the later createTime sorts first.
                return date2.compareTo(date1);
            }
            // When either time is null the pair compares equal and the sort leaves their relative
            // order unchanged.
            return 0;
        });
    }
}
