package com.briletor.platform.json;

/**
 * JSON解析对象模型的基类。
 * 用{@link ModelAnalysiser}工具来解析。
 */
public interface Jsonable {

}
