/*
 * Station search filter grouped into connector-level flags, an availability flag and a free-price
 * flag, all starting false, plus orgId from AppConfig.ORG_ID. The inner classes are not static, so
 * each group is created through its owning Filter, as these initializers do.
 */
package com.teltelio.Class;

import com.teltelio.Utils.AppConfig;

public class Filter {
    public ConnectorType connectorType = new ConnectorType();
    public Status status = new Status();
    public Price price = new Price();
    public int orgId= AppConfig.ORG_ID;

    public class ConnectorType {
        public Boolean level1 = false;
        public Boolean level2 = false;
        public Boolean level3 = false;
        public Boolean level4 = false;
    }

    public class Status {
        public Boolean available = false;
    }

    public class Price {
        public Boolean free = false;
    }
}
