/*
 * Lists the kinds of service content the app knows and maps each one to a server type string and
 * to a drawable icon. getTypeContent turns a string into a constant, getString turns a constant
 * back into its string, and getIconRes picks an icon with a default. The three methods are
 * separate if-else chains with no shared table, so a new constant needs a branch in each chain
 * that should know it; a constant left out of getTypeContent cannot be parsed, and one left out of
 * getIconRes gets the default icon.
 */
package com.melvolin.fintech.ui.helper;

import com.melvolin.fintech.R;

public enum TypeContent {
    PHONE_PREPAID,
    PHONE_POSTPAID,
    PHONE_DATA,
    PLN_PREPAID,
    PLN_POSTPAID,
    MULTI_FINANCE,
    TELKOM_PAY,
    PDAM,
    TV_POSTPAID,
    TV_PREPAID,
    BPJS,
    TAX,
    E_COMMERCE,
    INSURANCE,
    INSURANCE_PREPAID,
    TICKET,
    VOUCHER,
    GAS,
    GAS_PREPAID,
    DONATION,
    /**
     * Read from and written as the string "MORE", not a name resembling the constant.
     */
    HEKSA_INSURANCE,
    MOBILECOM,
    KURIR_LOGISTIK,
    CASH_IN,
    CASH_OUT,
    /**
     * getString emits "REMITANSI", but getTypeContent has no branch for that text and returns null
     * for it, and getIconRes gives it the default icon.
     */
    REMITANSI,
    /**
     * Its enum name is lower-case "open_browser", while its server string is "OPENBROWSER";
     * getIconRes has no branch for it, so it gets the default icon.
     */
    open_browser,
    KURLOG;

    /**
     * Compares the input against each known string in turn, ignoring case, so "service_pdam"
     * yields PDAM; an unmatched string returns null, and a null argument throws
     * NullPointerException from equalsIgnoreCase.
     */
    public static TypeContent getTypeContent(String type)
    {
        // Matches are whole-string, so "SERVICE_GAS" does not catch "SERVICE_GAS_PREPAID", and no
        // string appears twice, so branch order does not change the result.
        if (type.equalsIgnoreCase("SERVICE_TELCO_PREPAID"))
            return PHONE_PREPAID;
        else if (type.equalsIgnoreCase("SERVICE_TELCO_POSTPAID"))
            return PHONE_POSTPAID;
        else if(type.equalsIgnoreCase("SERVICE_TELCO_DATAPACKAGE"))
            return PHONE_DATA;
        else if (type.equalsIgnoreCase("SERVICE_PLN_PREPAID"))
            return PLN_PREPAID;
        else if(type.equalsIgnoreCase("SERVICE_PLN_POSTPAID"))
            return PLN_POSTPAID;
        else if(type.equalsIgnoreCase("SERVICE_MULTIFINANCE"))
            return MULTI_FINANCE;
        else if(type.equalsIgnoreCase("SERVICE_TELKOM"))
            return TELKOM_PAY;
        else if(type.equalsIgnoreCase("SERVICE_PDAM"))
            return PDAM;
        else if(type.equalsIgnoreCase("SERVICE_PAYTV_POSTPAID"))
            return TV_POSTPAID;
        else if(type.equalsIgnoreCase("SERVICE_PAYTV_PREPAID"))
            return TV_PREPAID;
        else if(type.equalsIgnoreCase("SERVICE_BPJS"))
            return BPJS;
        else if(type.equalsIgnoreCase("SERVICE_TAX"))
            return TAX;
        else if(type.equalsIgnoreCase("SERVICE_ECOMMERCE"))
            return E_COMMERCE;
        else if(type.equalsIgnoreCase("SERVICE_INSURANCE"))
            return INSURANCE;
        else if(type.equalsIgnoreCase("SERVICE_INSURANCE_PREPAID"))
            return INSURANCE_PREPAID;
        else if(type.equalsIgnoreCase("SERVICE_TICKET_PAYMENT"))
            return TICKET;
        else if(type.equalsIgnoreCase("SERVICE_VOUCHER"))
            return VOUCHER;
        else if(type.equalsIgnoreCase("SERVICE_GAS"))
            return GAS;
        else if(type.equalsIgnoreCase("SERVICE_GAS_PREPAID"))
            return GAS_PREPAID;
        else if(type.equalsIgnoreCase("SERVICE_DONATION"))
            return DONATION;
        else if(type.equalsIgnoreCase("MORE"))
            return HEKSA_INSURANCE;
        else if (type.equalsIgnoreCase("OPENBROWSER"))
            return open_browser;
        else if (type.equalsIgnoreCase("MOBILCOM"))
            return MOBILECOM;
        else if (type.equalsIgnoreCase("KURIR_LOGISTIK"))
            return KURIR_LOGISTIK;
        else if (type.equalsIgnoreCase("CASH_IN"))
            return TypeContent.CASH_IN;
        else if (type.equalsIgnoreCase("CASH_OUT"))
            return TypeContent.CASH_OUT;
        else if (type.equalsIgnoreCase("KURLOG"))
            return TypeContent.KURLOG;

        else return null;
    }

    /**
     * Inverse of getTypeContent: every constant has a branch here, so the final null is reached
     * only for a null argument, and feeding the result back to getTypeContent returns the same
     * constant for every value except REMITANSI.
     */
    public static String getString(TypeContent typeContent)
    {
        // Identity comparison on enum constants, so a null argument falls through without
        // throwing.
        if (typeContent == PHONE_PREPAID)
            return "SERVICE_TELCO_PREPAID";
        else if (typeContent == PHONE_POSTPAID)
            return "SERVICE_TELCO_POSTPAID";
        else if(typeContent == PHONE_DATA)
            return "SERVICE_TELCO_DATAPACKAGE";
        else if (typeContent == PLN_PREPAID)
            return "SERVICE_PLN_PREPAID";
        else if(typeContent == PLN_POSTPAID)
            return "SERVICE_PLN_POSTPAID";
        else if(typeContent == MULTI_FINANCE)
            return "SERVICE_MULTIFINANCE";
        else if(typeContent == TELKOM_PAY)
            return "SERVICE_TELKOM";
        else if(typeContent == PDAM)
            return "SERVICE_PDAM";
        else if(typeContent == TV_POSTPAID)
            return "SERVICE_PAYTV_POSTPAID";
        else if(typeContent == TV_PREPAID)
            return "SERVICE_PAYTV_PREPAID";
        else if(typeContent == BPJS)
            return "SERVICE_BPJS";
        else if(typeContent == TAX)
            return "SERVICE_TAX";
        else if(typeContent == E_COMMERCE)
            return "SERVICE_ECOMMERCE";
        else if(typeContent == INSURANCE)
            return "SERVICE_INSURANCE";
        else if(typeContent == INSURANCE_PREPAID)
            return "SERVICE_INSURANCE_PREPAID";
        else if(typeContent == TICKET)
            return "SERVICE_TICKET_PAYMENT";
        else if(typeContent == VOUCHER)
            return "SERVICE_VOUCHER";
        else if(typeContent == GAS)
            return "SERVICE_GAS";
        else if(typeContent == GAS_PREPAID)
            return "SERVICE_GAS_PREPAID";
        else if(typeContent == DONATION)
            return "SERVICE_DONATION";
        else if(typeContent == HEKSA_INSURANCE)
            return "MORE";
        else if (typeContent == open_browser)
            return "OPENBROWSER";
        else if (typeContent == MOBILECOM)
            return "MOBILCOM";
        else if (typeContent == KURIR_LOGISTIK)
            return "KURIR_LOGISTIK";
        else if (typeContent == CASH_IN)
            return "CASH_IN";
        else if (typeContent == CASH_OUT)
            return "CASH_OUT";
        else if (typeContent == REMITANSI)
            return "REMITANSI";
        else if (typeContent == KURLOG)
            return "KURLOG";
        else
            return null;
    }

    /**
     * Never returns zero: an unmatched constant or null falls through to the telco icon. Several
     * constants share one drawable, such as INSURANCE with INSURANCE_PREPAID, GAS with
     * GAS_PREPAID, and KURIR_LOGISTIK with KURLOG.
     */
    public static int getIconRes(TypeContent typeContent) {
        if (typeContent == PHONE_PREPAID)
            return R.drawable.ic_prod_telco_postpaid;
        else if (typeContent == PHONE_POSTPAID)
            return R.drawable.ic_prod_telco_prepaid;
        else if(typeContent == PHONE_DATA)
            return R.drawable.ic_prod_telco_data;
        else if (typeContent == PLN_PREPAID)
            return R.drawable.ic_prod_pln_prepaid;
        else if(typeContent == PLN_POSTPAID)
            return R.drawable.ic_prod_pln_postpaid;
        else if(typeContent == MULTI_FINANCE)
            return R.drawable.ic_prod_multifinance;
        else if(typeContent == TELKOM_PAY)
            return R.drawable.ic_prod_telkom;
        else if(typeContent == PDAM)
            return R.drawable.ic_prod_pdam;
        else if(typeContent == TV_POSTPAID)
            return R.drawable.ic_prod_tv_postpaid;
        else if(typeContent == TV_PREPAID)
            return R.drawable.ic_prod_tv_prepaid;
        else if(typeContent == BPJS)
            return R.drawable.ic_prod_bpjs;
        else if(typeContent == TAX)
            return R.drawable.ic_prod_tax;
        else if(typeContent == E_COMMERCE)
            return R.drawable.ic_prod_ecommerce;
        else if(typeContent == INSURANCE)
            return R.drawable.ic_prod_insurance;
        else if(typeContent == INSURANCE_PREPAID)
            return R.drawable.ic_prod_insurance;
        else if(typeContent == TICKET)
            return R.drawable.ic_prod_tickets;
        else if(typeContent == VOUCHER)
            return R.drawable.ic_prod_voucher;
        else if(typeContent == GAS)
            return R.drawable.ic_prod_gas;
        else if (typeContent == GAS_PREPAID)
            return R.drawable.ic_prod_gas;
        else if(typeContent == DONATION)
            return R.drawable.ic_donation;
        else if(typeContent == HEKSA_INSURANCE)
            return R.drawable.ic_heksa;
        else if (typeContent == MOBILECOM)
            return R.drawable.ic_prod_multifinance;
        else if (typeContent  == KURIR_LOGISTIK)
            return R.drawable.kurir;
        else if (typeContent == TypeContent.CASH_IN)
            return R.drawable.cashout;
        else if (typeContent == TypeContent.CASH_OUT)
            return R.drawable.tarik_tunai;
        else if (typeContent == TypeContent.KURLOG)
            return R.drawable.kurir;
        else
            return R.drawable.ic_prod_telco_postpaid;
    }
}
