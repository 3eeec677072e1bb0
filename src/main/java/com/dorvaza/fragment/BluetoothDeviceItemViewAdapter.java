/*
 * Shows each Bluetooth device as a row with its name and address, and turns a tap into a
 * selection. When Bluetooth is on and a listener is set, a tap shows the parent view's progress
 * container, makes the RecyclerView unclickable, tints the row orange and passes the device to the
 * listener. When Bluetooth is off, the tap only shows an error dialog. The fragment's item touch
 * listener intercepts touches while the RecyclerView is unclickable, so only one device can be
 * picked until the fragment calls enableRecyclerView.
 */
package com.dorvaza.fragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.R;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays Bluetooth devices and makes a call to the
 * listener.
 */
public class BluetoothDeviceItemViewAdapter
        extends RecyclerView.Adapter<BluetoothDeviceItemViewAdapter.ViewHolder>
{
    /**
     * Held by reference, so getItemCount and binding always read the caller's current list.
     */
    private final List<BluetoothDevice> mBluetoothDevices;
    private final BluetoothDeviceItemFragment.OnListFragmentInteractionListener mListener;
    /**
     * The fragment's inflated root, used to find the progress container and as the dialog's
     * context.
     */
    private final View mParentView;
    /**
     * Set only once the adapter is attached; the click handler depends on it to block further
     * taps.
     */
    private RecyclerView mRecyclerView;
    
    public BluetoothDeviceItemViewAdapter( List<BluetoothDevice> bluetoothDevices,
    		BluetoothDeviceItemFragment.OnListFragmentInteractionListener listener, View parentView )
    {
        mBluetoothDevices = bluetoothDevices;
        mListener = listener;
        mParentView = parentView;
    }
    
    @Override
    public void onAttachedToRecyclerView( RecyclerView recyclerView )
    {
    	super.onAttachedToRecyclerView( recyclerView );
    	this.mRecyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        View view = LayoutInflater.from( parent.getContext() )
                .inflate( R.layout.fragment_bluetoothdeviceitem, parent, false );
        return new ViewHolder( view );
    }

    @Override
    public void onBindViewHolder( final ViewHolder holder, int position )
    {
        // The holder keeps the device itself so that a recycled row's click handler uses whatever
        // was bound last, not a stale position.
        holder.mBluetoothDevice = mBluetoothDevices.get( position );
        holder.mDeviceName.setText( mBluetoothDevices.get( position ).getName() );
        holder.mDeviceAddress.setText( mBluetoothDevices.get( position ).getAddress() );

        // A new listener is set on every bind and replaces the one left by the row's previous
        // device.
        holder.mView.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
           		if( isBluetoothEnabled() )
           		{
           			// With no listener, for example after the fragment is detached, a tap changes
           			// nothing on screen.
           			if( null != mListener )
           			{
           				// Looked up by id on every tap rather than stored, since only the parent
           				// view is held.
           				mParentView.findViewById( R.id.progressBarContainer ).setVisibility( View.VISIBLE );
           				
           				// Disable clicks and change color
           				mRecyclerView.setClickable( false );
           				v.setBackgroundColor( ContextCompat.getColor(v.getContext(), R.color.orange ) );

           				// Taps stay blocked until enableRecyclerView sets a new adapter, which
           				// rebinds the rows and also clears the orange tint.
           				mListener.onListFragmentInteraction( holder.mBluetoothDevice );
           			}
           		}
           		else
           		{
           			showBluetoothNotEnabledDialog();
           		}
            }
        });
    }
    
    private boolean isBluetoothEnabled()
    {
    	BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// getDefaultAdapter returns null on hardware without Bluetooth, which counts as not
		// enabled.
		if( null != bAdapter && bAdapter.isEnabled() )
		{
			return true;
		}
		else
		{
			return false;
		}
    }
    
    private void showBluetoothNotEnabledDialog()
    {
    	// Alert dialog containing bluetooth not enabled
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( mParentView.getContext() );
    	alertDialogBuilder.setMessage( mParentView.getContext().getString( R.string.bt_not_enabled ) ).setTitle( R.string.error );
    	// The handler is empty because a button press already dismisses an AlertDialog.
    	alertDialogBuilder.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() 
    	{
			@Override
			public void onClick( DialogInterface arg0, int arg1 ) 
			{
			}
    	});
    	AlertDialog alertDialog = alertDialogBuilder.create();
    	
    	// Window type depends on the SDK level
    	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) 
    	{
    		alertDialog.getWindow().setType( WindowManager.LayoutParams.TYPE_APPLICATION_PANEL );
    	} 
    	else 
    	{
    		alertDialog.getWindow().setType( WindowManager.LayoutParams.TYPE_SYSTEM_ALERT );
    	}
    	
    	alertDialog.show();
    }

    @Override
    public int getItemCount()
    {
        return mBluetoothDevices.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final View mView;
        public final TextView mDeviceName;
        public final TextView mDeviceAddress;
        /**
         * Reassigned on each bind, unlike the view fields.
         */
        public BluetoothDevice mBluetoothDevice;

        public ViewHolder( View view )
        {
            super( view );
            mView = view;
            mDeviceName = (TextView) view.findViewById( R.id.deviceName );
            mDeviceAddress = (TextView) view.findViewById( R.id.deviceAddress );
        }

        @Override
        public String toString()
        {
            return super.toString() + " '" + mDeviceName.getText() + "'";
        }
    }
}
