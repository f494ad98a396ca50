package com.cn.quaroro.ems.db;

/**
 * 数据库存储接口常量定义
 *
 */
public interface DatabaseConstants {

    static final public String EMS_TAG = "ems";
    static final public String DATABASE_NAME = "ems.db3";

    static final public int DATABASE_VERSION = 5;

    /**
     * This absolute path is tied to the package com.cn.quaroro.ems.
     */
    static final public String DATABASE_PATH = "/data/data/com.cn.quaroro.ems/databases/";

}
