/*
 * Serializable model base type binding JfModel's type parameter to itself.
 */
package net.norbenix.util;

import java.io.Serializable;

/**
 * @功能描述 model 基类
 */
public class BaseModel extends JfModel<BaseModel> implements Serializable {
    private static final long serialVersionUID = -45199612252080847L;
}
