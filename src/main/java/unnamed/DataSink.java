/*
 * Positioned output target: opened by path, written value by value, repositioned by seek or skip.
 */
package unnamed;

interface DataSink {

    int position();
    
    void open(String path, int steps) throws Exception;

    void write(int val);

    void seek(int pos);

    void skip(int delta);
}
