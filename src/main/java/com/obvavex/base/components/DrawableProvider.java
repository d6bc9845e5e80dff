/*
 * Turns product ids, dice and finger indexes and emoticon category strings into drawable resource
 * ids at runtime. Each public method fills one of the name formats and passes the result to
 * getDrawableId. That method looks the name up in the resources of the package whose context
 * Contexts.getContext() returns.
 */
package com.obvavex.base.components;

import android.content.Context;

import com.obvavex.base.library.Contexts;

public class DrawableProvider {
    private final static String PRODUCT_FORMAT="ic_shop_product_%d";
    private final static String CHAT_BUBBLE_FORMAT="ic_shop_product_%d_%s";
    private final static String CHAT_BUBBLE_PRESSED_FORMAT="ic_shop_product_%d_%s_p";
    private final static String DEFAULT_CHAT_BUBBLE_FORMAT="ic_shop_product_%s_%s";
    private final static String DEFAULT_CHAT_BUBBLE_PRESSED_FORMAT="ic_shop_product_%s_%s_p";
    private final static String DICE_FORMAT="ic_dice_%d";
    private final static String FINGER_FORMAT="ic_finger_%d";

    private final static String EMOTICON_CAT_FORMAT="emoticon_cat_%s";


    public static int getProductDrawableId(int productId){
        return getDrawableId(String.format(PRODUCT_FORMAT,productId));
    }

    public static int getChatBubbleDrawableId(int productId,boolean isLeft,boolean isPressed){
        // The pressed variant adds a "_p" suffix: productId 7, isLeft true, isPressed true gives
        // "ic_shop_product_7_left_p", and unpressed right gives "ic_shop_product_7_right".
        return getDrawableId(String.format(isPressed?CHAT_BUBBLE_PRESSED_FORMAT:CHAT_BUBBLE_FORMAT,productId,isLeft?"left":"right"));
    }

    public static int getChatBubbleDefaultDrawableId(boolean isLeft,boolean isPressed){
        // The literal "d2" takes the place of the product number, so left and unpressed gives
        // "ic_shop_product_d2_left".
        return getDrawableId(String.format(isPressed?DEFAULT_CHAT_BUBBLE_PRESSED_FORMAT:DEFAULT_CHAT_BUBBLE_FORMAT,"d2",isLeft?"left":"right"));
    }

    public static int getDiceDrawableId(int index){
        return getDrawableId(String.format(DICE_FORMAT,index));
    }

    public static int getFingerDrawableId(int index){
        return getDrawableId(String.format(FINGER_FORMAT,index));
    }

    public static int getEmoticonCatDrawableId(String cat){
        return getDrawableId(String.format(EMOTICON_CAT_FORMAT,cat));
    }

    private static int getDrawableId(String name){
        Context context=Contexts.getContext();
        // getIdentifier returns 0 when no drawable has this name, so every public method yields 0
        // for an unknown id, index or category.
        return context.getResources().getIdentifier(name,"drawable",context.getPackageName());
    }

    /**
     * This does the same lookup as getDrawableId, but in the mipmap resource type.
     */
    private static int getMipmapId(String name){
        Context context=Contexts.getContext();
        return context.getResources().getIdentifier(name,"mipmap",context.getPackageName());
    }
}
