// Stand-in for the ERP host: a list of push-down (BOTP) relations between source and target bills.
package com.dornemex.bos.metadata.bot;

import com.dornemex.bos.dao.AbstractObjectCollection;

public class BOTRelationCollection extends AbstractObjectCollection {
}
