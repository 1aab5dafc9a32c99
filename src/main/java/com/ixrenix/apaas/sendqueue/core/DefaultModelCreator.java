/*
 * Builds a send model for a stored entry by loading the class named in its modelClazz and calling
 * its no-argument constructor; a null entry, a missing class, or a failed instantiation or cast
 * yields null.
 */
package com.ixrenix.apaas.sendqueue.core;

import com.ixrenix.apaas.sendqueue.ISendQueueModel;
import com.ixrenix.apaas.sendqueue.SendQueueBean;

public class DefaultModelCreator extends SendModelCreator{
    @Override
    public ISendQueueModel create(SendQueueBean sendQueueBean) {
        if (sendQueueBean == null)
            return null;

        try {
            return (ISendQueueModel) Class.forName(sendQueueBean.getModelClazz()).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
