/*
 * Lazily creates one shared EffectService and hands out the list of built-in filter effects. Each
 * effect pairs a display label with a FilterType and the value 0. getLocalFilters builds them in a
 * fixed order with NORMAL first, so list indexes stay the same from call to call.
 */
package com.galrorio.camera;

import com.galrorio.camera.effect.FilterEffect;
import com.galrorio.camera.util.GPUImageFilterTools.FilterType;

import java.util.ArrayList;
import java.util.List;

public class EffectService {

    private static EffectService mInstance;

    /**
     * The first check skips locking once the instance exists. The second check, inside the lock,
     * stops a thread that waited on the lock from building another instance.
     */
    public static EffectService getInst(){
        if(mInstance == null){
            synchronized (EffectService.class){
                if(mInstance == null){
                    mInstance = new EffectService();
                }
            }
        }
        return  mInstance;
    }

    private EffectService(){

    }

    public List<FilterEffect> getLocalFilters(){
        // A new list is built on each call, so a caller that reorders or removes entries does not
        // affect later callers.
        List<FilterEffect> filters = new ArrayList<FilterEffect>();
        filters.add(new FilterEffect("原始",FilterType.NORMAL,0));
        filters.add(new FilterEffect("暧昧", FilterType.ACV_AIMEI,0));
        filters.add(new FilterEffect("淡蓝", FilterType.ACV_DANLAN,0));
        filters.add(new FilterEffect("蛋黄", FilterType.ACV_DANHUANG,0));
        filters.add(new FilterEffect("复古", FilterType.ACV_FUGU,0));
        filters.add(new FilterEffect("高冷", FilterType.ACV_GAOLENG,0));
        filters.add(new FilterEffect("怀旧", FilterType.ACV_HUAIJIU,0));
        filters.add(new FilterEffect("胶片", FilterType.ACV_JIAOPIAN,0));
        filters.add(new FilterEffect("可爱", FilterType.ACV_KEAI,0));
        filters.add(new FilterEffect("落寞", FilterType.ACV_LOMO,0));
        filters.add(new FilterEffect("加强", FilterType.ACV_MORENJIAQIANG,0));
        filters.add(new FilterEffect("暖心", FilterType.ACV_NUANXIN,0));
        filters.add(new FilterEffect("清新", FilterType.ACV_QINGXIN,0));
        filters.add(new FilterEffect("日系", FilterType.ACV_RIXI,0));
        filters.add(new FilterEffect("温暖", FilterType.ACV_WENNUAN,0));

        return  filters;
    }

}
