/*
 * The page shown after the user asked for Wi-Fi calling: state 0 tells that the request is being
 * processed, state 2 that Wi-Fi calling is on. Its button leaves the page through the host's
 * onFragmentInteraction; Settings then shows the settings list again, SntSettings ends its task.
 */
package com.lge.wfcsettings.att;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lge.wfcsettings.R;

public class Complete_fragment extends Fragment {
    private static final String ARG_STATE = "state";

    private OnFragmentInteractionListener mListener;

    public static Complete_fragment newInstance(int state) {
        Complete_fragment fragment = new Complete_fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STATE, state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.att_complete_fragment, container, false);
        int state = getArguments().getInt(ARG_STATE, 0);
        WfcLog.d("state : " + state);
        ((TextView) view.findViewById(R.id.complete_text)).setText(
                state == 2 ? R.string.att_complete_on : R.string.att_complete_in_progress);
        view.findViewById(R.id.complete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFragmentInteraction();
                }
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction();
    }
}
