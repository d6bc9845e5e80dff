package com.obvavex.base.components;

import android.content.Context;

import com.obvavex.base.library.Contexts;

public class DrawableProvider {
    private final static String FORMAT_1="ic_shop_product_%d";
    private final static String FORMAT_2="ic_shop_product_%d_%s";
    private final static String FORMAT_3="ic_shop_product_%d_%s_p";
    private final static String FORMAT_5="ic_shop_product_%s_%s";
    private final static String FORMAT_6="ic_shop_product_%s_%s_p";
    private final static String FORMAT_7="ic_dice_%d";
    private final static String FORMAT_8="ic_finger_%d";

    private final static String FORMAT_13="emoticon_cat_%s";


    public static int getProductDrawableId(int productId){
        return getDrawableId(String.format(FORMAT_1,productId));
    }

    public static int getChatBubbleDrawableId(int productId,boolean isLeft,boolean isPressed){
        return getDrawableId(String.format(isPressed?FORMAT_3:FORMAT_2,productId,isLeft?"left":"right"));
    }

    public static int getChatBubbleDefaultDrawableId(boolean isLeft,boolean isPressed){
        return getDrawableId(String.format(isPressed?FORMAT_6:FORMAT_5,"d2",isLeft?"left":"right"));
    }

    public static int getDiceDrawableId(int index){
        return getDrawableId(String.format(FORMAT_7,index));
    }

    public static int getFingerDrawableId(int index){
        return getDrawableId(String.format(FORMAT_8,index));
    }

    public static int getEmoticonCatDrawableId(String cat){
        return getDrawableId(String.format(FORMAT_13,cat));
    }

    private static int getDrawableId(String name){
        Context context=Contexts.getContext();
        return context.getResources().getIdentifier(name,"drawable",context.getPackageName());
    }

    private static int getMipmapId(String name){
        Context context=Contexts.getContext();
        return context.getResources().getIdentifier(name,"mipmap",context.getPackageName());
    }
}
