/*
 * Fetches payment details for an order, launches the matching payment SDK flow, then reports the
 * outcome back to the pay server. doInBackground requests the pay info. onPostExecute parses it
 * and, on ResultCode "1000", hands Data to startPay, which picks Alipay or UnionPay by the payment
 * code. Alipay results come back through payHandler to runAliPayCallBack, while the static
 * runUnionPayCallBack reads the static jsonObject left by the last parsed reply. Both callbacks
 * start a PayCallBackTask and show a result dialog.
 */
package com.teldelix.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.pay.PayOrder;
import com.teldelix.pay.PayType;
import com.teldelix.pay.PayUtils;
import com.teldelix.pay.ZTEPayFactory;
import com.teldelix.util.HttpUtil;
import com.teldelix.util.UiUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class PayTask extends AsyncTask<String, String, String>
{
    
    private Context mContext;
    // This field is static so that runUnionPayCallBack can read it without an instance. Every
    // PayTask that parses a reply overwrites it, so it holds the most recent reply, not
    // necessarily this task's.
    private static JSONObject jsonObject;// 返回付款json
    // A per-task copy of the reply, read by runAliPayCallBack, so the Alipay path uses this task's
    // order even after another task replaces the static field.
    private JSONObject mPayJson;// 本次任务的付款json
                                         
    // The context is later cast to FragmentActivity for the payment SDKs. If it is not one,
    // startPay catches the ClassCastException and shows the Pay_None toast.
    public PayTask(Context context)
    {
        mContext = context;
    }
    
    @Override
    protected String doInBackground(String... params)
    {
        String result = null;
        try
        {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            // params[0] is the order number and params[1] is the requested payment method code.
            hm.put("orderNo", params[0]);
            hm.put("payment", params[1]);
            
            Log.e("PayTask", "============orderNo：：："+params[0]);
            Log.e("PayTask", "============payment：：："+params[1]);
            result = HttpUtil.getHttp("/PayServer/Pay/GainPayInfo", hm);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    @Override
    protected void onPostExecute(String result)
    {
        // The dialog is closed first, so it is dismissed on every path through onPostExecute.
        LoadingDialog.dismissProgressDialog();
        if (TextUtils.isEmpty(result))
        {
            UiUtils.ToastMessage(mContext,
                    mContext.getString(R.string.common_network_timeout));
        }
        else
        {
            try
            {
                // Both fields are set before ResultCode is checked, so a failure reply also
                // replaces the static jsonObject.
                jsonObject = new JSONObject(result);
                mPayJson = jsonObject;
                if (jsonObject.getString("ResultCode").equals("1000"))
                { // 服务器端返回成功
                    JSONObject PayJSONObject = jsonObject.getJSONObject("Data");
                    
                    Log.e("PayTask", "============PayJson：：："+jsonObject);
                    Log.e("PayTask", "============PayJSONObject：：："+PayJSONObject);
                    startPay(PayJSONObject);
                }
                else
                {
                    // For a code other than "1000", the server's Message text is shown as it is. A
                    // reply without Message throws and falls through to the timeout toast.
                    UiUtils.ToastMessage(mContext,
                            jsonObject.getString("Message")); // 获取服务器端返回的错误信息
                }
            }
            catch (Exception ex)
            {
                UiUtils.ToastMessage(mContext,
                        mContext.getString(R.string.common_network_timeout));
            }
        }
    }
    
    /**
     * 获取到付款所需要的json参数后，调用支付接口进行支付
     */
    private void startPay(JSONObject payJson)
    {
        try
        {
            String payOrdeNo = payJson.getString("payOrdeNo");// 支付订单号
            String payTitle = payJson.getString("payTitle");// 支付标题
            // The amount is divided by 100 to turn fen into yuan, so 1250 becomes 12.5. getDouble
            // keeps the fraction, so 1 becomes 0.01.
            double payAmount = payJson.getDouble("payAmount") / 100;// 支付金额（单位分，传入时转换为单位元）
            String payReamrk = payJson.getString("payReamrk");// 支付描述
            // ALIPAY is only a starting value; each payment branch below sets the type it actually
            // uses.
            PayType payType = PayType.ALIPAY;// 支付宝支付
            String payTn = payJson.getString("tn");// 银联支付交易流水号tn
            String backUrl = payJson.getString("backUrl");// 回调地址
            String frontUrl = payJson.getString("frontUrl");// 回调url

            // 创建支付订单
            final PayOrder orderInfo = new PayOrder(payOrdeNo, payTitle,
                    payAmount, payReamrk, "", payType, payTn, backUrl,
                    frontUrl);
            
            // Any code other than 14 or 97 shows Pay_None and starts no payment.
            int payment = payJson.getInt("payment");
            if (payment == 14) // 支付宝支付
            {
                orderInfo.setPayType(PayType.ALIPAY);
                // payHandler is passed inside a WeakReference and acts only on message 100, which
                // it routes to runAliPayCallBack.
                ZTEPayFactory.getPay(PayType.ALIPAY)
                        .pay((FragmentActivity)mContext, new WeakReference<Handler>(payHandler), orderInfo, false);
            }
            else if (payment == 97)// 银联支付
            {
                if (!TextUtils.isEmpty(payTn) && payTn.length() > 0)
                {
                    orderInfo.setPayType(PayType.UNIONPAY);
                    // Keeps only the text after the first "tn=", so "a=1&tn=886" gives "886". A
                    // value without "tn=" is used whole.
                    String tn = payTn.indexOf("tn=") >= 0 ? payTn.substring(payTn.indexOf("tn=") + 3) : payTn;
                    orderInfo.setTn(tn);
                    // No Handler is passed here, so this task receives no UnionPay result;
                    // runUnionPayCallBack handles that path.
                    ZTEPayFactory.getPay(PayType.UNIONPAY).pay((FragmentActivity)mContext, null, orderInfo, false);
                }
                else
                {
                    // With an empty tn UnionPay cannot start, so the server's description text is
                    // shown instead.
                    UiUtils.ToastMessage(mContext, payJson.getString("payReamrk"));
                }
            }
            else
            {
                UiUtils.ToastMessage(mContext,
                        mContext.getString(R.string.Pay_None));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A missing key in Data, such as payTitle or frontUrl, lands here and shows Pay_None.
            UiUtils.ToastMessage(mContext,
                    mContext.getString(R.string.Pay_None));
        }
        finally
        {
            // Closing the dialog in finally dismisses it whether startPay returns normally or
            // after an error.
            LoadingDialog.dismissProgressDialog();
        }
    }
    
    /*
     * -------------以下是支付结束后回调处理---------------
     */
    Handler payHandler = new Handler()
    {
        // The no-argument Handler constructor binds this handler to the Looper of the thread that
        // constructs PayTask. Only what 100 is acted on. Exceptions from the callback are printed
        // rather than thrown into the Looper.
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(android.os.Message msg)
        {
            try
            {
                switch (msg.what)
                {
                    case 100:
                        runAliPayCallBack(msg);
                        break;
                    default:
                        break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * 阿里支付回调函数
     * 
     * @param msg
     */
    private void runAliPayCallBack(Message msg)
    {
        try
        {
            // If onPostExecute never parsed a reply, mPayJson is null and the resulting exception
            // is caught below.
            JSONObject jsonObject = mPayJson;
            String status = "2";
            // Only an arg2 of exactly 9000 sets status "1"; any other value, such as 4000, keeps
            // "2".
            if (msg.arg2 == 9000)
            {
                status = "1";
            }
            
            JSONObject jsonData = jsonObject.getJSONObject("Data");
            
            String payOrdeNo = jsonData.getString("payOrdeNo");
            String payTn = jsonData.getString("tn");
            String payAmount = jsonData.getString("payAmount");
            String payType = jsonData.getString("payment");
            // The payment date is the device's current time, formatted as year-month-day
            // hours:minutes:seconds in the default time zone.
            String paymentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date()).toString();
            
            // trade_no 使用支付订单号
            String[] infoPhone = new String[]
                    {
                            payOrdeNo, payTn, payOrdeNo, status, payAmount,
                            payType, paymentDate, "", msg.obj.toString()
                    };
            // The array follows PayCallBackTask's param order. payOrdeNo fills both index 0 and
            // trade_no at index 2, and the text of msg.obj goes last, so msg.obj must be non-null.
            new PayCallBackTask().execute(infoPhone);
            
            // 显示支付回调信息
            PayUtils.showPayCallBackDialog(mContext, status, msg.obj.toString(),
                    jsonObject.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 银联支付回调函数
     * 
     * @param context
     * @param data 银联返回的支付结果
     */
    public static void runUnionPayCallBack(Context context, String data)
    {
        try
        {
            String String_payStatus = "";
            String status = "2";
            // A null result counts as failure. The checks ignore case, so "SUCCESS" also gives
            // status "1". Any value other than success, fail or cancel leaves the status text
            // empty and the status "2".
            if (null == data)
                String_payStatus = context.getString(R.string.Pay_Fail);
            else if (data.equalsIgnoreCase("success"))
            {
                String_payStatus = context.getString(R.string.Pay_Success);
                status = "1";
            }
            else if (data.equalsIgnoreCase("fail"))
            {
                String_payStatus = context.getString(R.string.Pay_Fail);
            }
            else if (data.equalsIgnoreCase("cancel"))
            {
                String_payStatus = context.getString(R.string.Pay_Cancel);
            }
            
            // Reads the static jsonObject, so the report describes the most recently parsed
            // PayTask reply. If no reply has been parsed yet it is null, and the exception is
            // caught.
            JSONObject jsonData = jsonObject.getJSONObject("Data");
            
            String payOrdeNo = jsonData.getString("payOrdeNo");
            String payAmount = jsonData.getString("payAmount");
            String payType = jsonData.getString("payment");
            String payTn = jsonData.getString("tn");
            String paymentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date()).toString();
            // trade_no 使用支付订单号
            String[] infoPhone = new String[]
                    {
                            payOrdeNo, payTn, payOrdeNo, status, payAmount,
                            payType, paymentDate, "", String_payStatus
                    };
            // The array layout matches the Alipay path, but the last value is the localized status
            // text instead of SDK output.
            new PayCallBackTask().execute(infoPhone);
            
            // 显示支付回调信息
            PayUtils.showPayCallBackDialog(context, status, String_payStatus,
                    jsonObject.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
}
