// Stands in for the novelty framework, which cannot be had: only the members SINF NF-e uses.
package novelty.datacontrol.pojo;

import java.io.Serializable;

public class BasicPojo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
}
