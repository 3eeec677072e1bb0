/*
 * True only when the configured locale equals Locale.FRANCE (fr_FR); fr_CA or plain fr gives
 * false.
 */
package com.dorvaza.util;

import android.content.Context;

import java.util.Locale;

public class LocaleUtil
{
    public static boolean isFrance( Context ctx )
    {
        return ctx.getResources().getConfiguration().locale.equals( Locale.FRANCE );
    }
}
