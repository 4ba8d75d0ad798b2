package com.teltelio.Adapter;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.teltelio.Class.GraphData;
import com.teltelio.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Bar graph of the charging history: one bar per caption, sized by the amount spent ("Spent") or
 * the energy ("kWh"). The data is static and is read when the view is created, so setData must
 * run before the fragment is shown.
 */
public class FragmentGraph extends Fragment {

    private static ArrayList<GraphData> graphList = new ArrayList<>();
    private static String type = "Spent";

    public static void setData(ArrayList<GraphData> list, String graphType) {
        graphList = list;
        type = graphType;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_graph, container, false);
        LinearLayout barChart = view.findViewById(R.id.barChart);
        float max = 0;
        for (GraphData graphData : graphList) {
            max = Math.max(max, value(graphData));
        }
        int barWidth = (int) (16 * getResources().getDisplayMetrics().density);
        for (GraphData graphData : graphList) {
            // Each column is pin text, bar and caption at the bottom; with weightSum = max the bar
            // takes value/max of the height left over.
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            column.setWeightSum(max);
            column.addView(text(String.format(Locale.getDefault(), "%.2f", value(graphData))));
            View bar = new View(getContext());
            bar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
            column.addView(bar, new LinearLayout.LayoutParams(barWidth, 0, value(graphData)));
            column.addView(text(graphData.day));
            barChart.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        return view;
    }

    private float value(GraphData graphData) {
        return type.equalsIgnoreCase("kWh") ? graphData.kWh : graphData.amount;
    }

    private TextView text(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(10);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
}
