package com.dorvaza.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.R;

import java.util.List;

/**
 * A fragment representing a list of Bluetooth devices.
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link OnListFragmentInteractionListener} interface.
 */
public class BluetoothDeviceItemFragment extends Fragment
{
    public static final String TAG = BluetoothDeviceItemFragment.class.getSimpleName();

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private List<BluetoothDevice> mPairedDevices;
    private RecyclerView mRecyclerView;
    private RelativeLayout mProgressBarContainer;
    private ProgressBar mProgressBar;
    private View mParentView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public BluetoothDeviceItemFragment()
    {
    }

	/**
	 * Factory that stores the list by reference rather than in the arguments Bundle. The list must
	 * be set before onCreateView, because the adapter calls size() on it.
	 */
	public static BluetoothDeviceItemFragment getInstance( List<BluetoothDevice> pairedDevices )
	{
		BluetoothDeviceItemFragment fragment = new BluetoothDeviceItemFragment();
		fragment.setPairedDevices( pairedDevices );
		return fragment;
	}
	/**
	 * Show progress bar
	 * */
    public void showProgressBar()
    {
    	// The container exists only after onCreateView, so any earlier call does nothing.
    	if( mProgressBarContainer != null )
		{
			mProgressBarContainer.setVisibility( View.VISIBLE );
		}
    }
    /**
	 * Hide progress bar
	 * */
    public void hideProgressBar()
    {
    	if( mProgressBarContainer != null )
		{
			mProgressBarContainer.setVisibility( View.GONE );
		}
    }
	/**
	 * Takes effect only when an adapter is next built, in onCreateView or enableRecyclerView.
	 */
	public void setPairedDevices( List<BluetoothDevice> pairedDevices )
	{
		mPairedDevices = pairedDevices;
	}

	@Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Without arguments the default of one column stays.
        if( getArguments() != null )
        {
            mColumnCount = getArguments().getInt( ARG_COLUMN_COUNT );
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState )
    {

        // Set the adapter
            mParentView = inflater.inflate( R.layout.fragment_bluetoothdeviceitem_list, container, false );
            mProgressBarContainer = (RelativeLayout)mParentView.findViewById( R.id.progressBarContainer );
            mProgressBar = (ProgressBar)mParentView.findViewById( R.id.progressBar );
            mRecyclerView = (RecyclerView) mParentView.findViewById( R.id.deviceList );
            mRecyclerView.setLayoutManager( new LinearLayoutManager( mParentView.getContext() ) );
            // onAttach runs before onCreateView, so mListener is already set here unless the
            // fragment has been detached.
            mRecyclerView.setAdapter( new BluetoothDeviceItemViewAdapter( mPairedDevices, mListener, mParentView ) );
            mRecyclerView.setClickable( true );
            // Swallow touches while the list is not clickable
            mRecyclerView.addOnItemTouchListener( new RecyclerView.SimpleOnItemTouchListener()
			{
				@Override
				public boolean onInterceptTouchEvent( RecyclerView recyclerView, MotionEvent e )
				{
					// Returning true claims the gesture. While the adapter has set clickable false
					// after a selection, no row gets clicks until enableRecyclerView runs.
					return !mRecyclerView.isClickable();
				}
			} );
        return mParentView;
    }

    @Override
    public void onAttach( Activity activity )
    {
        // The Activity form is called on every version; the Context form only from Android 6.0.
        super.onAttach( activity );
        // Fails at attach time, so the adapter never receives a listener of the wrong type.
        if( activity instanceof OnListFragmentInteractionListener )
        {
            mListener = (OnListFragmentInteractionListener) activity;
        }
        else
        {
            throw new RuntimeException( activity.toString()
                    + " must implement OnListFragmentInteractionListener" );
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Adapters already built keep their own reference. Only adapters built later get null, and
        // those skip the click callback.
        mListener = null;
    }
    
    // Re-enables clicks on the device list after they were disabled
    // by a device selection, and resets the adapter.
    public void enableRecyclerView()
    {
    	// Only valid after onCreateView, since mRecyclerView is used without a null check. The new
    	// adapter rebinds every row, which drops the orange highlight on the chosen row.
    	mRecyclerView.setClickable( true );
    	mRecyclerView.setAdapter( new BluetoothDeviceItemViewAdapter( mPairedDevices, mListener, mParentView ) );
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener
    {
        void onListFragmentInteraction( BluetoothDevice item );
    }
}
