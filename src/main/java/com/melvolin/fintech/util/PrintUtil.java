/*
 * Lays out transaction receipts and sends them to a Bluetooth printer as a series of byte chunks,
 * and reports the printer's connection state to a listener. Each print method takes one response
 * object and writes, in order, a title, an agent line, optional buyer details, item and amount
 * lines, a footer, and a print-time stamp. Text is encoded as GBK and sent between formatting
 * commands taken from the static arrays in Command, whose index 2 is patched before each send.
 * Those arrays are shared, so settings from one receipt stay in place until the next method sets
 * them again. Every chunk goes through SendDataByte or SendDataString, which drop it when the
 * service is not connected.
 */
package com.melvolin.fintech.util;

import android.content.Context;
import android.widget.Toast;

import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.bluetoothPrinter.BluetoothService;
import com.melvolin.fintech.bluetoothPrinter.Command;
import com.melvolin.fintech.bluetoothPrinter.PrinterCommand;
import com.melvolin.fintech.listener.PrinterStateListener;
import com.melvolin.fintech.network.response.GiroCashInPaymentResponse;
import com.melvolin.fintech.network.response.GiroPaymentResponse;
import com.melvolin.fintech.network.response.HistoryResponse;
import com.melvolin.fintech.network.response.TransactionResponse;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PrintUtil  {

    public static final int MAX_TRY_RECONNECT = 3;

    /**
     * Log tag used by printInquiry's product-code and name-masking traces.
     */
    public static final String TAG = PrintUtil.class.getSimpleName();

    /**
     * Sends a string only while the service reports STATE_CONNECTED; otherwise it shows a short
     * toast and sends nothing. Only the "Printed :" stamp goes through this path, and it gets the
     * same GBK encoding as the byte path.
     */
    private static void SendDataString(Context context, BluetoothService mService, String data) {
        if (mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(context, context.getString(R.string.bluetooth_not_connected), Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty string sends no bytes. An encoding failure logs the stack trace and drops this
        // chunk, while the rest of the receipt continues.
        if (data.length() > 0) {
            try {
                mService.write(data.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Byte-array counterpart of SendDataString. It checks the state again on every call, so a
     * receipt sent while disconnected shows the toast once for each chunk and prints none of them.
     */
    private static void SendDataByte(Context context, BluetoothService mService, byte[] data) {
        if (mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(context, context.getString(R.string.bluetooth_not_connected), Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(data);
    }

    /**
     * Prints a payment receipt from a history entry. The agent name and id come from stored
     * properties, and the body, fee and total come from the entry. A GBK encoding failure stops
     * the rest of the receipt at the point of the failure.
     */
    public static void printStruk(Context context, BluetoothService mService, HistoryResponse.Data data) {
        // The pattern leaves a slash after the day and a trailing space, and the three newlines
        // feed blank lines below the stamp.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss ");
        String printed = format.format(new Date(System.currentTimeMillis())) + "\n\n\n";
        PropertyUtil.getPhoneNumber();
        String fullname = PropertyUtil.getFullname();
        String userid = PropertyUtil.getUserIdProp();
        try {
            // Index 2 is the argument byte of each shared command array, so it must be written
            // before the array is sent. The title is sent with alignment 1 and size 17.
            Command.ESC_Align[2] = 1;
            SendDataByte(context, mService, Command.ESC_Align);
            SendDataByte(context, mService, Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 17;
            SendDataByte(context, mService, Command.GS_ExclamationMark);
            SendDataByte(context, mService, "Pospay Agen\n".getBytes("GBK"));
            // Both arguments go back to 0 before the body, so every body line is sent with those
            // settings.
            Command.ESC_Align[2] = 0;
            SendDataByte(context, mService, Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 0;
            SendDataByte(context, mService, Command.GS_ExclamationMark);
            SendDataByte(context, mService, "Authorized by PT. POS INDONESIA (PERSERO)\n".getBytes("GBK"));
            SendDataByte(context, mService, (fullname + " (" + userid + ")\n").getBytes("GBK"));

            SendDataByte(context, mService, (data.trxDatetime + "\n\n").getBytes("GBK"));

            // Builds the buyer line from name and phone, and skips it when both are null or empty.
            // For example, name "ani" with phone "0812" gives "ANI 0812", and a name with no phone
            // gives "ANI " with a trailing space.
            String buyer = "";
            if (data.customerName != null && ! data.customerName.isEmpty()) {
                buyer = data.customerName.toUpperCase() + " ";
            }
            if (data.customerPhoneNumber != null && ! data.customerPhoneNumber.isEmpty()) {
                buyer  += data.customerPhoneNumber;
            }
            if (buyer.length() != 0) {
                SendDataByte(context, mService, ("PEMBELI  : " + buyer + "\n").getBytes("GBK"));
            }

            // Collapses "||" to "|", turns each "|" into a line break, then rewrites "RP" plus any
            // one character plus spaces as "Rp. ", ignoring case. For example, "TOTAL:RP.
            // 5000||KODE" becomes "TOTAL:Rp. 5000" and "KODE" on two lines. "RP 5000" with a
            // single space is left as it is, because the dot consumes the space and no space
            // remains for the group.
            SendDataByte(context, mService, (data.infoPrintable.replace("||", "|").replace("|", "\n").replaceAll("(?i)RP.( +)","Rp. ") + "\n").getBytes("GBK"));
            SendDataByte(context, mService, ("TYPE          : RECEIPT\n").getBytes("GBK"));
            // Amounts are turned into strings by concatenating them with "", then passed to
            // WidgetUtil.formatDecimal.
            SendDataByte(context, mService, ("Harga         : Rp. " + WidgetUtil.formatDecimal(data.nominal + "") + ",-\n").getBytes("GBK"));
            SendDataByte(context, mService, ("Admin         : Rp. " + WidgetUtil.formatDecimal(data.fee + "") + ",-\n").getBytes("GBK"));
            SendDataByte(context, mService, ("================================\n").getBytes("GBK"));
            // Total is taken from the entry's amount field as given, not added up from nominal and
            // fee here.
            SendDataByte(context, mService, ("Total         : Rp. " + WidgetUtil.formatDecimal(data.amount + "") + ",-\n\n").getBytes("GBK"));
            // The two arguments are set to 1 and 17 and then reset to 0 before any text is sent.
            // The closing note therefore prints with the same settings as the body.
            Command.ESC_Align[2] = 1;
            SendDataByte(context, mService, Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 17;
            SendDataByte(context, mService, Command.GS_ExclamationMark);
            Command.ESC_Align[2] = 0;
            SendDataByte(context, mService, Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 0;
            SendDataByte(context, mService, Command.GS_ExclamationMark);
            SendDataByte(context, mService, "Terima kasih atas kepercayaan anda. Simpan struk ini sebagai bukti pembayaran yang SAH\n\n".getBytes("GBK"));
            // Alignment 2 is used only for the print-time stamp, and the shared array keeps this
            // value after the method returns.
            Command.ESC_Align[2] = 2;
            SendDataByte(context, mService, Command.ESC_Align);
            SendDataString(context, mService, "Printed : "+printed);
            // The last two sends end the receipt: a feed command built with 24, then the GS_V_m_n
            // sequence.
            SendDataByte(context, mService, PrinterCommand.POS_Set_PrtAndFeedPaper(24));
            SendDataByte(context, mService, Command.GS_V_m_n);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints an unpaid bill from an inquiry response, using the same layout as printStruk. For
     * three product codes it rebuilds the info text so that any line starting with "nama" is
     * partly hidden.
     */
    public static void printInquiry(Context context, BluetoothService mService, TransactionResponse.Data data){
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss ");
        String printed = format.format(new Date(System.currentTimeMillis())) + "\n\n\n";
        PropertyUtil.getPhoneNumber();
        String fullname = PropertyUtil.getFullname();
        String userid = PropertyUtil.getUserIdProp();
        try {

            Command.ESC_Align[2] = 1;
            SendDataByte(context, mService, Command.ESC_Align);
            SendDataByte(context, mService, Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 17;
            SendDataByte(context, mService, Command.GS_ExclamationMark);
            SendDataByte(context, mService, "Pospay Agen\n".getBytes("GBK"));
            Command.ESC_Align[2] = 0;
            SendDataByte(context, mService, Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 0;
            SendDataByte(context, mService, Command.GS_ExclamationMark);
            SendDataByte(context, mService, "Authorized by PT. POS INDONESIA (PERSERO)\n".getBytes("GBK"));
            SendDataByte(context, mService, (fullname + " (" + userid + ")\n").getBytes("GBK"));

            // GS_ExclamationMark still holds 0 here, so both sends repeat the normal-size setting.
            SendDataByte(context, mService, Command.GS_ExclamationMark);
            SendDataByte(context, mService, Command.GS_ExclamationMark);

            // data.info must be non-null. This line sits outside the inner try, so a null here
            // ends the method with an unchecked exception that the outer catch does not handle.
            String info = data.info.replace("||", "|").replace("|", "\n").replaceAll("(?i)RP.( +)","Rp. ") + "\n";

            String line = "";
            try {
                Log.d(TAG, "product - "+data.productId);
                // Only products 3007, 3008 and 3009 take the masking path, and it replaces info
                // completely. That rebuilt text skips the "Rp. " rewrite applied above, so amount
                // labels print exactly as received.
                if (data.productId != null)
                    if (data.productId.equalsIgnoreCase("3008") || data.productId.equalsIgnoreCase("3007") || data.productId.equalsIgnoreCase("3009")  ) {
                        Log.d(TAG, data.info);
                        // Splits on single "|" after collapsing doubles, so each segment becomes
                        // one printed line.
                        String[] lines = data.info.replace("||", "|").split("\\|");
                        StringBuilder stringBuilder = new StringBuilder();
                        Log.d(TAG,"n - "+lines.length);
                        for (int n =0; n<lines.length; n++){

                            line = lines[n];
                            Log.d(TAG,line);
                            // Mask the customer name, keeping only its first five characters
                            if (line.toLowerCase().startsWith("nama")){
                                try{
                                    // Takes everything after the first four characters and trims
                                    // it. For "Nama: Budianto", the name becomes ": Budianto", so
                                    // its first five kept characters are ": Bud", and the
                                    // remaining 5 characters are passed to Util.hideNameSymbol.
                                    String name = line.substring(line.toLowerCase().indexOf("nama") + 4, line.length()).trim();
                                    // A name shorter than 5 chars makes substring throw. The
                                    // exception is caught and line keeps its original value, so
                                    // that line is printed unmasked.
                                    line = "NAMA " + name.substring(0, 5)+""+Util.hideNameSymbol(name.length() - 5);

                                    Log.d(TAG, "index - " +(line.toLowerCase().indexOf("nama") + 4));
                                    Log.d(TAG, "result - " +name);
                                    Log.d(TAG, line);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }


                            }
                            stringBuilder.append(line);
                            // n is always less than lines.length inside the loop, so every segment
                            // is followed by a newline.
                            if (n < lines.length){
                                stringBuilder.append("\n");
                            }
                        }
                        // One extra newline is added after the segments, matching the line break
                        // that ends the unmasked text.
                        info = stringBuilder.toString() + "\n";
                    }

            } catch (Exception e) {
                e.printStackTrace();
            }

            SendDataByte(context, mService, (info).getBytes("GBK"));
            SendDataByte(context, mService, ("TYPE          : INVOICE\n").getBytes("GBK"));
            SendDataByte(context, mService, ("Harga         : Rp. " + WidgetUtil.formatDecimal(data.nominal + "") + ",-\n").getBytes("GBK"));
            SendDataByte(context, mService, ("Admin         : Rp. " + WidgetUtil.formatDecimal(data.fee + "") + ",-\n").getBytes("GBK"));
            SendDataByte(context, mService, ("================================\n").getBytes("GBK"));
            // Total is read from data.total, while the receipt in printStruk reads its total from
            // amount.
            SendDataByte(context, mService, ("Total         : Rp. " + WidgetUtil.formatDecimal(data.total + "") + ",-\n\n").getBytes("GBK"));

            Command.ESC_Align[2] = 1;
            SendDataByte(context, mService, Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 17;
            SendDataByte(context, mService, Command.GS_ExclamationMark);
            Command.ESC_Align[2] = 0;
            SendDataByte(context, mService, Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 0;
            SendDataByte(context, mService, Command.GS_ExclamationMark);
            // This closing note marks the slip as a bill and not as proof of payment, and the
            // "INVOICE" type line above says the same.
            SendDataByte(context, mService, "Struk ini adalah Tagihan, bukan Bukti Pembayaran\n\n".getBytes("GBK"));

            Command.ESC_Align[2] = 2;
            SendDataByte(context, mService, Command.ESC_Align);
            SendDataString(context, mService, "Printed : "+printed);
            SendDataByte(context, mService, PrinterCommand.POS_Set_PrtAndFeedPaper(24));
            SendDataByte(context, mService, Command.GS_V_m_n);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the service's connection state to one listener callback, each with a message for the
     * user. No data is sent to the printer.
     */
    public static void checkStatus(BluetoothService mService, PrinterStateListener listener){
        try{
            // A new service is created only for this check. The assignment changes the local
            // parameter alone, so the caller's reference stays null.
            if (mService == null){
                mService = new BluetoothService(Application.getContext(), Application.mHandler);

            }

            // STATE_LISTEN and STATE_NONE both count as not connected. A state value outside the
            // four listed cases triggers no callback at all.
            switch (mService.getState()) {
                case BluetoothService.STATE_CONNECTED: {
                    listener.onConnected("Cetak Resi?");
                    break;
                }
                case BluetoothService.STATE_CONNECTING: {
                    listener.onDeviceConnecting("Sedang menghubungkan printer.\nSilahkan tunggu...");
                    break;
                }
                case BluetoothService.STATE_LISTEN:
                case BluetoothService.STATE_NONE:{
                    listener.onDeviceNotConnected("Oops sepertinya terjadi kesalahan saat menghubungkan dengan printer\nSilahkan pilih kembali printer anda dan pastikan printer dalam keadaan aktif.");
                    break;
                }

            }
        }
        catch (Exception e){
            // Any exception, including one from a null listener, is logged and swallowed, so the
            // caller gets no callback in that case.
            e.printStackTrace();
        }

    }

    /**
     * Prints a giro payout receipt. The agent name and transaction date come from the payment
     * object, not from stored properties, and the buyer line shows the account rather than a
     * customer.
     */
    public static void printCashout(Context context, BluetoothService mService, GiroPaymentResponse.Payment data) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss ");
        String printed = format.format(new Date(System.currentTimeMillis())) + "\n\n\n";
        PropertyUtil.getPhoneNumber();
        PropertyUtil.getFullname();
        String userid = PropertyUtil.getUserIdProp();
        try {
            // RECEIPT TITLE
            Command.ESC_Align[2] = 1;
            SendDataByte(context, mService, Command.ESC_Align);
            SendDataByte(context, mService, Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 17;
            SendDataByte(context, mService, Command.GS_ExclamationMark);
            SendDataByte(context, mService, "Pospay Agen\n".getBytes("GBK"));
            Command.ESC_Align[2] = 0;
            SendDataByte(context, mService, Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 0;
            SendDataByte(context, mService, Command.GS_ExclamationMark);
            SendDataByte(context, mService, "Authorized by PT. POS INDONESIA (PERSERO)\n".getBytes("GBK"));

            // AGENT NAME
            SendDataByte(context, mService, (data.mAgentName + " (" + userid + ")\n").getBytes("GBK"));

            // DATE
            SendDataByte(context, mService, (data.mTransactionDate + "\n\n").getBytes("GBK"));

            // BUYER
            String buyer = "";
            if (data.mAccountName != null && ! data.mAccountName.isEmpty()) {
                buyer = data.mAccountName.toUpperCase() + " ";
            }
            if (data.mAccountNumber != null && ! data.mAccountNumber.isEmpty()) {
                buyer  += data.mAccountNumber;
            }
            if (buyer.length() != 0) {
                SendDataByte(context, mService, ("Nama Akun  : " + buyer + "\n").getBytes("GBK"));
            }

            // ITEM
            SendDataByte(context, mService, ("TYPE          : GIRO PAYMENT\n").getBytes("GBK"));
            SendDataByte(context, mService, ("Harga         : Rp. " + WidgetUtil.formatDecimal(data.mNominal + "") + ",-\n").getBytes("GBK"));
            SendDataByte(context, mService, ("Admin         : Rp. " + WidgetUtil.formatDecimal(data.mBeaAdmin + "") + ",-\n").getBytes("GBK"));
            SendDataByte(context, mService, ("================================\n").getBytes("GBK"));
            // The fee is subtracted first and the result is then turned into a string, because the
            // operators group from left to right. For example, nominal 100000 with admin 5000
            // prints a total of 95000.
            SendDataByte(context, mService, ("Total         : Rp. " + WidgetUtil.formatDecimal(data.mNominal - data.mBeaAdmin + "") + ",-\n\n").getBytes("GBK"));

            // FOOTNOTE
            Command.ESC_Align[2] = 1;
            SendDataByte(context, mService, Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 17;
            SendDataByte(context, mService, Command.GS_ExclamationMark);
            Command.ESC_Align[2] = 0;
            SendDataByte(context, mService, Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 0;
            SendDataByte(context, mService, Command.GS_ExclamationMark);
            SendDataByte(context, mService, "Terima kasih atas kepercayaan anda. Simpan struk ini sebagai bukti pembayaran yang SAH\n\n".getBytes("GBK"));

            Command.ESC_Align[2] = 2;
            SendDataByte(context, mService, Command.ESC_Align);
            SendDataString(context, mService, "Printed : "+printed);
            SendDataByte(context, mService, PrinterCommand.POS_Set_PrtAndFeedPaper(24));
            SendDataByte(context, mService, Command.GS_V_m_n);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a giro cash-in receipt from the nested results object. data.results and
     * data.results.payment must be non-null, since they are dereferenced before any null check.
     */
    public static void printCashIn(Context context, BluetoothService mService, GiroCashInPaymentResponse data) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss ");
        String printed = format.format(new Date(System.currentTimeMillis())) + "\n\n\n";
        PropertyUtil.getPhoneNumber();
        PropertyUtil.getFullname();
        String userid = PropertyUtil.getUserIdProp();
        try {
            // RECEIPT TITLE
            Command.ESC_Align[2] = 1;
            SendDataByte(context, mService, Command.ESC_Align);
            SendDataByte(context, mService, Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 17;
            SendDataByte(context, mService, Command.GS_ExclamationMark);
            SendDataByte(context, mService, "Pospay Agen\n".getBytes("GBK"));
            Command.ESC_Align[2] = 0;
            SendDataByte(context, mService, Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 0;
            SendDataByte(context, mService, Command.GS_ExclamationMark);
            SendDataByte(context, mService, "Authorized by PT. POS INDONESIA (PERSERO)\n".getBytes("GBK"));

            // AGENT NAME
            SendDataByte(context, mService, (data.results.payment.agentName + " (" + userid + ")\n").getBytes("GBK"));

            // DATE
            SendDataByte(context, mService, (data.results.payment.transactionDate + "\n\n").getBytes("GBK"));

            // BUYER
            String buyer = "";
            if (data.results.accountName != null && ! data.results.accountName.isEmpty()) {
                buyer = data.results.accountName.toUpperCase() + " ";
            }
            if (data.results.accountNumber != null && ! data.results.accountNumber.isEmpty()) {
                buyer  += data.results.accountNumber;
            }
            if (buyer.length() != 0) {
                SendDataByte(context, mService, ("Nama Akun  : " + buyer + "\n").getBytes("GBK"));
            }

            // ITEM
            SendDataByte(context, mService, ("TYPE          : GIRO PAYMENT\n").getBytes("GBK"));
            // Price and fee are the values meant for the user, and the total is read separately
            // from trxTotal rather than added up here.
            SendDataByte(context, mService, ("Harga         : Rp. " + WidgetUtil.formatDecimal(data.results.trxNominalToUser + "") + ",-\n").getBytes("GBK"));
            SendDataByte(context, mService, ("Admin         : Rp. " + WidgetUtil.formatDecimal(data.results.trxFeeAdminToUser + "") + ",-\n").getBytes("GBK"));
            SendDataByte(context, mService, ("================================\n").getBytes("GBK"));
            // intValue() keeps only the whole part of trxTotal, so any fraction is cut off before
            // formatting.
            SendDataByte(context, mService, ("Total         : Rp. " + WidgetUtil.formatDecimal(data.results.trxTotal.intValue() + "") + ",-\n\n").getBytes("GBK"));

            // FOOTNOTE
            Command.ESC_Align[2] = 1;
            SendDataByte(context, mService, Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 17;
            SendDataByte(context, mService, Command.GS_ExclamationMark);
            Command.ESC_Align[2] = 0;
            SendDataByte(context, mService, Command.ESC_Align);
            Command.GS_ExclamationMark[2] = 0;
            SendDataByte(context, mService, Command.GS_ExclamationMark);
            SendDataByte(context, mService, "Terima kasih atas kepercayaan anda. Simpan struk ini sebagai bukti pembayaran yang SAH\n\n".getBytes("GBK"));

            // As in the other receipts, the stamp is sent right-aligned and the shared alignment
            // argument stays at 2 afterwards.
            Command.ESC_Align[2] = 2;
            SendDataByte(context, mService, Command.ESC_Align);
            SendDataString(context, mService, "Printed : "+printed);
            SendDataByte(context, mService, PrinterCommand.POS_Set_PrtAndFeedPaper(24));
            SendDataByte(context, mService, Command.GS_V_m_n);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
