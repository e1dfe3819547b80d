package app.capture;

/** 接收页面抓取结果（JSON 文本，没有结果时为 null）。 */
public interface ResultSink {
    void accept(String result);
}
