/*
 * Lists four apartments as tappable labels and opens Fragment_room for the one tapped. The
 * fragment is the click listener for all four. onClick maps each view id to one index into
 * Global.apartmentNum and Global.apartmentName and passes that pair as the "num" and "name"
 * arguments that Fragment_room reads.
 */
package com.ralrevia.nwpufindseats.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrevia.nwpufindseats.MainActivity;
import com.ralrevia.nwpufindseats.R;
import com.ralrevia.nwpufindseats.baseData.Global;

public class Fragment_roomlist extends Fragment implements View.OnClickListener {
    Context mainContext;
    private TextView roomA;
    private TextView roomC;
    private TextView roomD;
    private TextView roomG;
    private View view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_roomlist, container, false);
        // Kept as the hosting activity; the label views below come from this fragment's own
        // inflated layout.
        mainContext = getActivity();

        roomA = (TextView) view.findViewById(R.id.roomA);
        roomA.setOnClickListener(this);

        roomC = (TextView) view.findViewById(R.id.roomC);
        roomC.setOnClickListener(this);

        roomD = (TextView) view.findViewById(R.id.roomD);
        roomD.setOnClickListener(this);

        roomG = (TextView) view.findViewById(R.id.roomG);
        roomG.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        Fragment newContent = new Fragment_room();
        Bundle bundle = new Bundle();
        // roomA, roomC, roomD and roomG map to indexes 0 to 3 in that order, so both Global arrays
        // need at least four entries kept in matching order.
        switch (v.getId()) {
            case R.id.roomA:
                bundle.putString("num", Global.apartmentNum[0]);
                bundle.putString("name", Global.apartmentName[0]);
                newContent.setArguments(bundle);
                break;
            case R.id.roomC:
                bundle.putString("num", Global.apartmentNum[1]);
                bundle.putString("name", Global.apartmentName[1]);
                newContent.setArguments(bundle);
                break;
            case R.id.roomD:
                bundle.putString("num", Global.apartmentNum[2]);
                bundle.putString("name", Global.apartmentName[2]);
                newContent.setArguments(bundle);
                break;
            case R.id.roomG:
                bundle.putString("num", Global.apartmentNum[3]);
                bundle.putString("name", Global.apartmentName[3]);
                newContent.setArguments(bundle);
                break;

            // Only the four labels above register this listener, so their ids are the cases
            // reached from this screen.
            default:
                break;
        }
        if (newContent != null) {
            switchFragment(newContent);
        }
    }

    /**
     * Same switching as in Fragment_room: hand the fragment to MainActivity.switchContent, or do
     * nothing when no activity is attached.
     */
    private void switchFragment(Fragment fragment) {
        if (getActivity() == null) {
            return;
        }
        MainActivity ra = (MainActivity) getActivity();
        ra.switchContent(fragment);
    }

}
