/*
 * Maps a locale to a numeric speech confidence threshold. The locale is first turned into a
 * language code; a few codes have their own value, and every other code gets the default of 35. A
 * null locale is logged and returns the default at once.
 */
package com.htc.camera;

import android.util.Log;

import java.util.Locale;

public class HtcSpeakConfidenceUtility
{
    /**
     * Fallback threshold for null locales and for any language code that has no case of its own.
     */
    private static int DEFAULT_CONFIDENCE = 35;
    public static int getConfidence(Locale locale)
    {
        if (locale == null) {
            Log.e("HtcSpeakConfidenceUtility", "getConfidence fail. locale is null");
            return DEFAULT_CONFIDENCE;
        }
        int confidence = DEFAULT_CONFIDENCE;
        int nLanguage = getLanguageFromLocale(locale);
        Log.d("HtcSpeakConfidenceUtility", "getConfidence: nLanguage = " + nLanguage);
        // Only codes 1-4, 8, 9 and 19 have cases; for example, zh-CN maps to 5, not 4, so it gets
        // 35 rather than 41, and fr-CA (11) also gets 35.
        switch (nLanguage) {
            case 1:     // English(US)
            case 2:     // English(UK)
            case 3:     // English(Australia)
                confidence = 35;
                break;
            case 4:     // Chinese
                confidence = 41;
                break;
            case 8:     // Portugues
            case 9:     // Brazilian-Portugues
                confidence = 32;
                break;
            case 19:    // Polish
                confidence = 40;
                break;
        }
        Log.d("HtcSpeakConfidenceUtility", "getConfidence: confidence = " + confidence);
        return confidence;
    }
    private static int getLanguageFromLocale(Locale locale) {
        int nLanguage = 0;
        String language = locale.getLanguage();
        // The country is lowercased, so "GB" and "gb" compare the same; the language is compared
        // as Locale.getLanguage returns it.
        String country = locale.getCountry().toLowerCase();
        Log.d("HtcSpeakConfidenceUtility", String.format(Locale.US, "getLanguageFromLocale: language:%s  country:%s", language, country));
        
        // The language picks a base code and the country may refine it; for example, en-GB gives
        // 2, en-NZ stays 1, and an unlisted language such as ko gives 0.
        if (language.equals("en")) {
            nLanguage = 1;  //English(US)
            if (country.equals("gb")) {
                nLanguage = 2;  //English(UK)
            } else if (country.equals("au")) {
                nLanguage = 3;  //English(Australia)
            }
        } else if (language.equals("zh")) {
            nLanguage = 4;  //Chinese
            // Only cn and hk refine zh; any other country, such as tw, keeps 4.
            if(country.equals("cn")) {
                nLanguage = 5;  //Simple-Chinese
            }
            if(country.equals("hk")) {
                nLanguage = 23;  //Traditional-Chinese
            }
        } else if (language.equals("es")) {
            nLanguage = 6;  //Spanish              
            if(country.equals("us") || country.equals("mx")) {
                nLanguage = 7;  //American-Spanish
            }
        } else if (language.equals("pt")) {
            nLanguage = 8;  //Portugues
            if (country.equals("br")) {
                nLanguage = 9;  //Brazilian-Portugues
            }
        } else if (language.equals("fr")) {
            nLanguage = 10; //French
            if(country.equals("ca")) {
                nLanguage = 11; //Canadian French
            }
        } else if (language.equals("da")) {
            nLanguage = 12; //Danish
        } else if (language.equals("nl")) {
            nLanguage = 13; //Dutch 
        } else if (language.equals("fi")) {
            nLanguage = 14; //Finnish
        } else if (language.equals("de")) {
            nLanguage = 15; //German
        } else if (language.equals("el")) {
            nLanguage = 16; //Greek 
        } else if (language.equals("it")) {
            nLanguage = 17; //Italian
        } else if (language.equals("ja")) {
            nLanguage = 18; //Japanese
        } else if (language.equals("pl")) {
            nLanguage = 19; //Polish 
        } else if (language.equals("ru")) {
            nLanguage = 20; //Russian
        } else if (language.equals("sv")) {
            nLanguage = 21; //Swedish
        } else if (language.equals("nb")) {
            nLanguage = 22; //Norwegian
        } else if (language.equals("tr")) {
            nLanguage = 24; //Turkish
        } else {
            nLanguage = 0;
        }
        return nLanguage;
    }
}
