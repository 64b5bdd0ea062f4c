package com.ralvenor.common.resource.factory;

import com.ralvenor.common.Configurable;
import com.ralvenor.common.resource.Resource;

import java.util.List;

/**
 * Factory bean工厂.配置文件的对外结构.
 */
public interface Factory extends Resource {
    /**
     * 取得配置的Class Bean,如果配置表中有多个，则只返回第一个实例.
     * <p>
     * 优先获取单例,再获取示例.
     * <p>
     * 配置示例:
     * 
     * <pre>
     * &lt;factory
     * 	name="example"&gt;
     *  &lt;item-factory
     *         name="SampleBean"&gt; 
     *        &lt;instance
     *              type=
     *                &quot;com.ralvenor.common.resource.Resource&quot;
     *                  class=
     *                      &quot;com.ralvenor.common.resource.Resource.impl.xxxx.KeyValueResource&quot;/&gt;  
     *  &lt;/item-factory&gt;
     *  &lt;/factory&gt;
     * </pre>
     * 
     * 获取bean:
     * 
     * <pre>
     * Factory f = getItemFactory(&quot;example&quot;);
     * Resource r = f.getBean(Resource.class); //此方法就是获取:key.value对象实例
     * </pre>
     * 
     * @param cls
     *            要获取的bean类型. 工厂配置中对应的类型的object类 .如果实现类不能创建，则使用基类,比如：Resource的实现类
     *            KeyValueResource在不用扩展的情况下可以直接使用KeyValueResource。
     * @return 返回类型bean的对象实例
     * @param <T>
     *            bean类型
     */
    public <T> T getBean(Class<T> cls);

    /**
     * 取得配置的Class Bean,如果配置表中有多个，则只返回第一个实例.
     * <p>
     * 优先获取单例,再获取示例.
     * <p>
     * 省略部分<code>getBean(Class)</code>说明,详细说明参见其他重载方法
     * <p>
     * Bean必须是继承Configurable接口,否则会出现运行错误。
     * 
     * @param cls
     *            要获取的bean类型. 工厂配置中对应的类型的object类 .
     *            如果实现类不能创建，则使用基类,比如：Configurable的实现类 KeyValueResource在不用扩展的情况下可以直接使用
     *            KeyValueResource。
     * @param initFlag
     *            指定是否要初始化bean,一般情况下是true,如果传入false,不会对bean进行
     *            初始化,因此不能接收任何参数化的配置,也不能获取到Factory.
     * @return 返回类型bean的对象实例
     * @param <T>
     *            bean类型,必须是Configurable
     */
    public <T extends Configurable> T getBean(Class<T> cls, boolean initFlag);

    /**
     * 根据配置表的定义取得自定义Bean实例,与getBean(Class)的区别在于返回List实例,而不是单个对象
     * 
     * @param cls
     *            要获取的List bean类型.
     * @return 返回List类型
     * @param <T>
     *            bean类型
     */
    public <T> List<T> getBeanList(Class<T> cls);

    /**
     * 根据配置表的定义取得自定义Bean实例,与getBeanList(Class)不同,返回必须是Configurable
     * <p>
     * 它的区别在于返回List实例,而不是单个对象.
     * <p>
     * 会对bean进行初始化,如果不需要,改用:getBeanList(Class)
     * 
     * @param cls
     *            要获取的List bean类型.
     * @param initFlag
     *            指定是否要初始化bean,一般情况下是true,如果不需要初始化,改用:getBeanList(Class)
     * @return 返回List类型
     * @param <T>
     *            bean类型,必须是Configurable
     */
    public <T extends Configurable> List<T> getBeanList(Class<T> cls, boolean initFlag);

    /**
     * 取得配置的Class所对应的Type的Class对象,如果配置表中有多个，则只返回第一个Type对象实例.
     * <p>
     * 配置示例:
     * 
     * <pre>
     * &lt;factory
     * 	name="example"&gt;
     *  &lt;item-factory
     *         name="SampleBean"&gt;
     *         &lt;instance
     *              type=
     *                &quot;com.ralvenor.common.resource.Resource&quot;
     *                  class=
     *                      &quot;com.ralvenor.common.resource.Resource.impl.xxxx.KeyValueResource&quot;/&gt;  
     *  &lt;/item-factory&gt;
     *  &lt;/factory&gt;
     * </pre>
     * 
     * 获取bean:
     * 
     * <pre>
     * Factory f = getItemFactory(&quot;example&quot;);
     * Class r = f.getObjectClass(Resource.class); //此方法就是获取:class为com.ralvenor.common.resource.Resource.impl.xxxx.KeyValueResource类对象 
     * </pre>
     * 
     * @param cls
     *            要获取的元素的类型.
     *            工厂表中定义的type元素
     * @return 工厂表中定义的type元素的实现的类的类
     * @param <T>
     *            bean类型
     */
    public <T> Class<T> getObjectClass(Class<T> cls);

    /**
     * 取得parent Factory，如果parent factory为null,会返回null
     * 
     * @return parent Factory
     */
    public Factory getParent();

    /**
     * 取得相对于该工厂的子配置工厂item-factory
     * <p>
     * 注意:必须保证存在该item-factory,否则会返回null
     * <p>
     * 配置方法示例:
     * 
     * <pre>
     * &lt;?xml version=&quot;1.0&quot; encoding=&quot;UTF-8&quot; ?&gt;
     * &lt;resource&gt;
     * 	&lt;factory name=&quot;*&quot; class=&quot;com.ralvenor.RalvenorParam&quot;&gt;
     * 		&lt;item-factory name=&quot;tablespace&quot; class=&quot;com.ralvenor.TABLESPACE_PARAM&quot;&gt;
     * 			&lt;resource name=&quot;xxxx&quot; value=&quot;xxxx&quot;/&gt;
     * 			&lt;resource name=&quot;xxxx&quot; value=&quot;xxxx&quot;/&gt;
     * 			&lt;item-factory name=&quot;driver&quot; class=&quot;com.ralvenor.DRIVER_PARAM&quot;&gt;
     * 				&lt;resource name=&quot;xxxx&quot; value=&quot;xxxx&quot;/&gt;
     * 				&lt;resource name=&quot;xxxx&quot; value=&quot;xxxx&quot;/&gt;
     * 				&lt;item-factory name=&quot;client&quot; class=&quot;com.ralvenor.CLIENT_PARAM&quot;&gt;
     * 					&lt;resource name=&quot;xxxx&quot; value=&quot;xxxx&quot;/&gt;
     * 					&lt;resource name=&quot;xxxx&quot; value=&quot;xxxx&quot;/&gt;
     * 					&lt;item-factory name=&quot;xxx&quot; class=&quot;xxx&quot;&gt;
     * 						...
     * 					&lt;/item-factory&gt;
     * 				&lt;/item-factory&gt;
     * 			&lt;/item-factory&gt;
     * 		&lt;/item-factory&gt;
     * 	&lt;/factory&gt;
     * &lt;/resource&gt;
     * </pre>
     * 
     * 实现方法示例:
     * 
     * <pre>
     * public class Example implements Configurable {
     * 	Factory factory = null;
     * 
     * 	public void init(Factory factory) {
     * 		this.factory = factory;
     * 	}
     * 
     * 	public void setExample() {
     * 		Factory xxx = this.factory.getItemFactory(&quot;xxx&quot;);
     * 		if (xxx != null) {
     * 			...
     * 			if(xxx.getItemFactory(&quot;client&quot;) != null){
     * 				...
     * 				//set client
     * 				...
     * 			}
     * 		}
     * 	}
     * }
     * </pre>
     * 
     * @param itemString
     *            子factory名称
     * @return 子Factory,可能为null
     */
    public Factory getItemFactory(String itemString);

    /**
     * 取得相对于该工厂的子配置工厂item-factory,该类与<code>getItemFactory(String)</code>功能一样
     * <p>
     * 不同之处在于参数<code>String</code>不必输入,而直接使用传入的类的类名
     * <p>
     * 配置方法示例:
     * 
     * <pre>
     * &lt;?xml version=&quot;1.0&quot; encoding=&quot;UTF-8&quot; ?&gt;
     * &lt;resource&gt;
     * 	&lt;factory name=&quot;*&quot; class=&quot;com.ralvenor.RalvenorParam&quot;&gt;
     * 		&lt;item-factory name=&quot;tablespace&quot; class=&quot;com.ralvenor.TABLESPACE_PARAM&quot;&gt;
     * 		...
     * 	&lt;/factory&gt;
     * &lt;/resource&gt;
     * </pre>
     * 
     * <p>
     * 实现方法示例:
     * 
     * <pre>
     * public class Example implements Configurable {
     * 	Factory factory = null;
     * 
     * 	public void init(Factory factory) {
     * 		this.factory = factory;
     * 	}
     * 
     * 	public void setExample() {
     *         ...
     *         if(this.factory.getItemFactory(TABLESPACE_PARAM.class) != null){
     *              ...
     *         }
     *         ...
     * 	}
     * }
     * </pre>
     * 
     * @param cls
     *            取子工厂名称的类
     * @return 子Factory,可能为null
     */
    public Factory getItemFactory(Class cls);

    /**
     * 返回所有子Factory
     * 
     * @return 子Factory数组,没有时为空数组
     */
    public Factory[] getItemFactoryArray();

    /**
     * 取得资源名称
     * 
     * @return 资源名称
     */
    public String getName();
}
