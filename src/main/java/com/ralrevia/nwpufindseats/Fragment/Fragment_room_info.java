/*
 * Shows the occupancy list from Fragment_room as a table titled with the apartment name from the
 * arguments. A header row takes its labels from Global.firstRow. The list is then consumed in
 * order, COLUMN entries per row: "0" becomes a green image, "1" a pink image, and any other entry
 * is shown as text.
 */
package com.ralrevia.nwpufindseats.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralrevia.nwpufindseats.R;
import com.ralrevia.nwpufindseats.baseData.Global;

import java.util.ArrayList;

public class Fragment_room_info extends Fragment {
    /**
     * Static copy of the "room_info" argument, replaced each time the view is created.
     */
    public static ArrayList<String> ocRoomInfoArrayList;
    /**
     * Cells per row, for the header and for every data row.
     */
    public final Integer COLUMN = 6;
    Bundle bundle;
    View ocRoomInfo;
    TableLayout occupiedRoomTable;
    TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        bundle = getArguments();

        ocRoomInfo = inflater.inflate(R.layout.fragment_room_info, container, false);

        occupiedRoomTable = (TableLayout) ocRoomInfo.findViewById(R.id.occupiedRoomTable);

        textView = (TextView) ocRoomInfo.findViewById(R.id.apartmentTitle);
        // The "name" argument is the one Fragment_room copied from its own arguments.
        textView.setText((CharSequence) bundle.get("name"));

        ocRoomInfoArrayList = bundle.getStringArrayList("room_info");

        final TableRow tbFirstRow = new TableRow(getActivity());

        int j;
        // Reads Global.firstRow[0] through [5], so that array needs at least COLUMN entries.
        for (j = 0; j < COLUMN; j++) {
            TextView view = new TextView(getActivity());
            view.setText(Global.firstRow[j]);// 表头列名取自数组
            view.setTextSize(24);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.parseColor("#000000"));
            tbFirstRow.addView(view);
        }

        occupiedRoomTable.addView(tbFirstRow);

        // i advances only inside the inner loop, so each outer pass takes exactly COLUMN entries
        // and the list length must be a multiple of COLUMN. For example, 18 entries make three
        // data rows under the header.
        for (int i = 0; i < ocRoomInfoArrayList.size(); ) {
            final TableRow tbRow = new TableRow(getActivity());
            for (j = 0; j < COLUMN; j++) {
                final TextView view = new TextView(getActivity());
                // Both views are created for every cell, but only the one matching the entry is
                // added to the row.
                final ImageView imgView = new ImageView(getActivity());


                if ("0".equals(ocRoomInfoArrayList.get(i))) {
                    imgView.setImageResource(R.drawable.green);
                    imgView.setPadding(5, 5, 5, 5);
                    tbRow.addView(imgView);
                } else if ("1".equals(ocRoomInfoArrayList.get(i))) {
                    imgView.setImageResource(R.drawable.pink);
                    imgView.setPadding(5, 5, 5, 5);
                    tbRow.addView(imgView);
                } else {
                    view.setText(ocRoomInfoArrayList.get(i));
                    view.setTextSize(24);
                    view.setGravity(Gravity.CENTER);
                    view.setTextColor(Color.parseColor("#000000"));
                    tbRow.addView(view);
                }
                i++;
            }
            occupiedRoomTable.addView(tbRow);
        }

        return ocRoomInfo;
    }

}
