package com.ralvenor.service.filter;

/**
 * 交易调用前的过滤器接口<br>
 * <p>
 * 用于交易调用前的过滤处理<br>
 * 该处理需要上下文逻辑
 */
public interface PrevFilter extends Filter {

}
