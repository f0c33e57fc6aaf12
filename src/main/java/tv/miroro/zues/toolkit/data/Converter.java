package tv.miroro.zues.toolkit.data;

/**
 * 数据转换器
 * <p/>
 */
public interface Converter {

    /**
     * 转换数据
     *
     * @param src 源数据
     * @return 目标数据
     */
    String convert(String src);
}
