// A touch pushes the velocity along the segment from the previous point (cursor.zw) to the
// current one (cursor.xy), in 0..1 view units, strongest on the segment and gone `size` away.
#include "encoding.glsl"
uniform sampler2D uTexture0;
uniform vec4 cursor;
uniform float amount;
uniform float size;
varying vec2 vTexCoord;

void main()
{
	vec2 velocity = decodeVector(texture2D(uTexture0, vTexCoord));
	vec2 segment = cursor.xy - cursor.zw;
	float length2 = dot(segment, segment);
	float t = length2 > 0.0 ? clamp(dot(vTexCoord - cursor.zw, segment) / length2, 0.0, 1.0) : 0.0;
	float weight = max(0.0, 1.0 - distance(vTexCoord, cursor.zw + t * segment) / size);
	gl_FragColor = encodeVector(velocity + segment * amount * weight * weight);
}
