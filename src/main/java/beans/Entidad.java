/*
 * JPA entity for a named participant that owns a list of name/value Propiedad rows. The database
 * generates its id, and any persistence operation on an Entidad cascades to its properties.
 */
package beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;

@Entity
public class Entidad implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue
	private Integer id;
	private String nombre;
	@OneToMany(cascade = CascadeType.ALL)
	private List<Propiedad> propiedades = new ArrayList<Propiedad>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	/**
	 * Returns the field itself rather than a copy, so whatever a caller adds or removes is what
	 * this entity holds.
	 */
	public List<Propiedad> getPropiedades() {
		return propiedades;
	}

	public void setPropiedades(List<Propiedad> propiedades) {
		this.propiedades = propiedades;
	}
}
