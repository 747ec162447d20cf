/*
 * Connects the payment layer to the bundled billing service. onCreate creates the service and a
 * purchase observer and asks whether billing is supported, and every other method relies on those
 * objects, so it must run first. buy sends a purchase request for a request's SKU. The observer's
 * billing callbacks look up the matching pending request through PaymentManager by SKU and post an
 * InAppResponse carrying the default listener. Once billing is reported supported, past
 * transactions are restored until a restore succeeds, which is tracked by a preference flag.
 */
package ru.norrivik.payment.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.google.BillingService;
import com.google.Consts;
import com.google.PurchaseObserver;
import com.google.ResponseHandler;
import com.google.Security;

import ru.norrivik.payment.PaymentManager;
import ru.norrivik.payment.interfaces.IListener;
import ru.norrivik.payment.interfaces.IRequestBuilder;
import ru.norrivik.payment.interfaces.ISystem;

public class InAppSystem implements ISystem 
{
    /**
     * Preference key set to true after a successful transaction restore, kept in the activity's
     * private preferences.
     */
    private static final String DB_INITIALIZED = "db_initialized";
    private static final String TAG = "payment-inapp";
    
    private Handler mHandler;
    private String mPayloadContents = null;
    private BillingService mBillingService;
    private InAppPurchaseObserver mPurchaseObserver;
    private Context mContext;
    /**
     * Attached to every response this system posts; while unset, those responses carry a null
     * listener.
     */
    private IListener defaultListener;
	
	public void onCreate(Context context, Handler handler) 
	{
        BillingService.setConfigured();
        mHandler = handler;
        mContext = context;
        mPurchaseObserver = new InAppPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(context);
        // Registering before the support check lets the observer receive its result, which is what
        // triggers the restore.
        ResponseHandler.register(mPurchaseObserver);
        mBillingService.checkBillingSupported();
	}

	public void onStart(Context context, Handler handler) 
	{
        // Paired with the unregister in onStop, so callbacks reach the observer again after a
        // stop.
        ResponseHandler.register(mPurchaseObserver);
	}

	public void onResume(Context context, Handler handler)
	{
	    // nothing
	}

	public void onPause(Context context, Handler handler) 
	{
	    // nothing
	}

	public void onStop(Context context, Handler handler) 
	{
        ResponseHandler.unregister(mPurchaseObserver);
        
	}

	public void onDestroy(Context context, Handler handler) 
	{
        mBillingService.unbind();
	}

    private void restoreDatabase()
    {
        // Casts the context to Activity, so an Activity context is required. The flag defaults to
        // false, so a first run restores.
        boolean initialized = ((Activity)mContext).getPreferences(Context.MODE_PRIVATE).getBoolean(DB_INITIALIZED, false);
        if (!initialized) 
        {
            mBillingService.restoreTransactions();
        }
    }
    
    private class InAppPurchaseObserver extends PurchaseObserver 
    {
        public InAppPurchaseObserver(Handler handler) 
        {
        	// The base class takes an Activity, so mContext must already hold one; onCreate
        	// assigns it before building the observer.
        	super((Activity) mContext, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) 
        {
            Log.i(TAG, "supported: " + supported);
            // A restore happens only when billing is supported and the preference flag is still
            // unset.
            if (supported) 
            {
                restoreDatabase();
            } 
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) 
        {
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
            
            // Looks up the pending request whose SKU equals the item ID. Updates with no matching
            // request are ignored, and any state other than PURCHASED posts nothing.
            InAppRequest request = (InAppRequest) PaymentManager.getInstance().getRequest(new InAppRequestFilter().setSku(itemId));
            if(request != null)
            {
            	
                if (purchaseState == Consts.PurchaseState.PURCHASED) 
                {
                	// Name, SKU and count come from the pending request; the quantity reported by
                	// billing is not used.
                	PaymentManager.getInstance().postResponse(new InAppResponse().setName(request.getName()).setSku(request.getSku()).setCountPerItem(request.getCountPerItem()).setStatus(InAppResponse.Status.PURCHASE).setListener(defaultListener));
                }
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) 
        {
            Log.d(TAG, "onRequestPurchaseResponse() itemId: " + request.mProductId + ": " + responseCode);

            // RESULT_OK only means the request reached the server and not that the item was
            // bought, which is why SENT is posted rather than PURCHASE.
            InAppRequest r = (InAppRequest) PaymentManager.getInstance().getRequest(new InAppRequestFilter().setSku(request.mProductId));
            if(r != null)
            {
                if (responseCode == Consts.ResponseCode.RESULT_OK) 
                {
                    Log.i(TAG, "purchase was successfully sent to server");
                	PaymentManager.getInstance().postResponse(new InAppResponse().setName(r.getName()).setSku(r.getSku()).setStatus(InAppResponse.Status.SENT).setListener(defaultListener));
                } 
                else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) 
                {
                    Log.i(TAG, "user canceled purchase");
                	PaymentManager.getInstance().postResponse(new InAppResponse().setName(r.getName()).setSku(r.getSku()).setStatus(InAppResponse.Status.CANCEL).setListener(defaultListener));
                } 
                else 
                {
                    Log.i(TAG, "purchase failed");
                	// The error code is the enum ordinal, so its number depends on the declaration
                	// order of Consts.ResponseCode.
                	PaymentManager.getInstance().postResponse(new InAppResponse().setName(r.getName()).setSku(r.getSku()).setStatus(InAppResponse.Status.ERROR).setErrorCode(responseCode.ordinal()).setListener(defaultListener));
                }
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, 
        		Consts.ResponseCode responseCode) 
        {
            // Only a successful restore sets the flag. On error it stays false, so the restore is
            // tried again the next time billing is reported supported.
            if (responseCode == Consts.ResponseCode.RESULT_OK) 
            {
                Log.d(TAG, "completed RestoreTransactions request");
                // Update the shared preferences so that we don't perform
                // a RestoreTransactions again.
                SharedPreferences prefs = ((Activity)mContext).getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            } 
            else 
            {
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }
        }
    }

	@Override
	public IRequestBuilder getRequestBuilder() 
	{
		// Each builder starts from a new template request bound to this system.
		return new InAppRequestBuilder(this);
	}

	public void buy(InAppRequest request) 
	{
        String itemName = request.getName();
        String sku = request.getSku();
        int countPerItem = request.getCountPerItem();
        
        String developerPayload = mPayloadContents;

        Log.d(TAG, "buying: " + itemName + " sku: " + sku);
        // If the request can't be sent, an ERROR response with the billing-unavailable ordinal is
        // posted at once; otherwise results arrive later through the observer callbacks.
        if (!mBillingService.requestPurchase(sku, developerPayload)) 
        {
        	PaymentManager.getInstance().postResponse(new InAppResponse().setName(itemName).setSku(sku).setCountPerItem(countPerItem).setStatus(InAppResponse.Status.ERROR).setErrorCode(Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE.ordinal()).setListener(defaultListener));
        }
    }

	@Override
	public String getName() 
	{
		return "inapp";
	}

	@Override
	public InAppSystem set(String property, Object value) 
	{
		// Only "openkey" is handled: its string value is passed to Security as the public key, and
		// other properties are ignored.
		if("openkey".equals(property))
		{
            Security.setPublicKey(value.toString());
		}
		return this;
	}

	@Override
	public Object get(String property) 
	{
		// No properties are readable; every name returns null.
		return null;
	}

	public IListener getDefaultListener() 
	{
		return defaultListener;
	}

	public InAppSystem setDefaultListener(IListener defaultListener) 
	{
		this.defaultListener = defaultListener;
		return this;
	}
}
