package app.expand;

import graph.Traversal;
import nodes.MemberNode;

class FilteredChildrenProvider implements Traversal.ChildrenProvider {

    private final boolean filterEnabled;

    public FilteredChildrenProvider(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    @Override
    public Iterable childrenOf(Object member) {
        // The flag is fixed at construction, and the argument must be a MemberNode or the cast
        // throws.
        return ChildQueries.childrenOfMember(filterEnabled, (MemberNode) member);
    }
}
