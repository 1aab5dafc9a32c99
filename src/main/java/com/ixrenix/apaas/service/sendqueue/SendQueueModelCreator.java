/*
 * Rebuilds a queued send model from its stored bean by matching the bean's recorded class name
 * against the two known model classes and passing the id, send time and stored content to that
 * model's restoring constructor; any other class name yields null.
 */
package com.ixrenix.apaas.service.sendqueue;

import com.ixrenix.apaas.sendqueue.ISendQueueModel;
import com.ixrenix.apaas.sendqueue.SendQueueBean;
import com.ixrenix.apaas.sendqueue.core.SendModelCreator;
import com.ixrenix.apaas.service.sendqueue.model.PackageSubmitSQModel;
import com.ixrenix.apaas.service.sendqueue.model.SingleSubmitSQModel;

/**
 * @类描述：
 * 子类生成消息发送实体
 */

public class SendQueueModelCreator extends SendModelCreator {

    @Override
    public ISendQueueModel create(SendQueueBean store) {
        String modelClass = store.getModelClazz();
        String id = store.getQueueid();
        long sendTime= store.getSendtime();
        String content = store.getContent();
        // modelClass is dereferenced before any comparison, so a bean with no recorded class name
        // throws NullPointerException instead of returning null.
        if(modelClass.equals(PackageSubmitSQModel.class.getName())){
            return new PackageSubmitSQModel(id,sendTime,content);
        }else if(modelClass.equals(SingleSubmitSQModel.class.getName())){
            return new SingleSubmitSQModel(id,sendTime,content);
        }else{
            return null;
        }
    }
}
