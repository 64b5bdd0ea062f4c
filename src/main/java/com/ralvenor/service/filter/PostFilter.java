package com.ralvenor.service.filter;

/**
 * 交易调用后的过滤器接口<br>
 * <p>
 * 用于交易调用后的过滤处理<br>
 * 该处理需要进行交易处理返回值的逻辑
 */
public interface PostFilter extends Filter {
}
