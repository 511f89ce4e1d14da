// Stand-in for okio's Options, whose trie the helpers in o/o0 reach and which the okio served here
// does not make public: it only holds the options and their trie.
package o

/**
 * A set of byte strings to select from. The trie is read by o.o0's selectPrefix: each node starts
 * with a scan length (negated) or a select branch count, then the option index ending there or -1;
 * a scan node follows with its bytes and one child, a select node with its sorted bytes and one
 * child per byte. A child >= 0 is an option index, a negative one the negated offset of a node.
 */
class Options(
    @JvmField val byteStrings: Array<ByteString>,
    @JvmField val trie: IntArray
)
