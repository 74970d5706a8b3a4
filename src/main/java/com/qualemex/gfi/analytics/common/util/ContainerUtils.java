package com.qualemex.gfi.analytics.common.util;

import gfinet.entities.GFIEntityList;
import gfinet.entities.GFISecurityContainerEntity;
import gfinet.entities.GFISecurityContainerInterface;
import gfinet.entities.GFISecurityEntity;

/**
 * Builds security containers.
 */
public class ContainerUtils {

    /**
     * @return a container holding the one security, traded and settled on the given dates
     */
    public static GFISecurityContainerInterface createUnSynchronizedSecurityContainer(GFISecurityEntity p_security,
            String p_trdD, String p_stlmD) {
        // The list holds exactly one security. The trade and settlement dates go on the container,
        // not on the security, and the order is the trade date then the settlement date.
        GFIEntityList l_list = new GFIEntityList();
        l_list.add(p_security);

        GFISecurityContainerEntity l_container = new GFISecurityContainerEntity();
        l_container.setTrdD(p_trdD);
        l_container.setStlmD(p_stlmD);
        l_container.setSecurityList(l_list);
        return l_container;
    }
}
